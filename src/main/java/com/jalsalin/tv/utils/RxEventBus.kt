package com.jalsalin.tv.utils

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

/**
 * Process-wide bus; PublishSubject delivers only events sent after subscribing, with no replay.
 */
class RxEventBus {


    companion object {
        val instance: RxEventBus by lazy { Holder.INSTANCE }
    }

    private object Holder {
        val INSTANCE = RxEventBus()
    }

    /**
     * Public var: replacing it disconnects everyone already subscribed via getEvents().
     */
    var subject: PublishSubject<Any> = PublishSubject.create()

    fun sendData(data: Any) {
        subject.onNext(data)
    }

    fun getEvents(): Observable<Any> {
        return subject
    }

}
