/*
 * Process-wide event bus over one PublishSubject. sendData pushes any object to the current
 * subscribers of events, and each subscriber receives only items sent after it subscribed.
 */
package com.jalsalin.tv.utils

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

class RxEventBus {


    companion object {
        @get:JvmName("instance")
        val instance: RxEventBus by lazy { Holder.INSTANCE }
        /**
         * Plain getter for Java callers.
         */
        fun getInstance() = instance
    }

    private object Holder {
        val INSTANCE = RxEventBus()
    }

    /**
     * Public var: replacing it disconnects everyone already subscribed via events.
     */
    var subject: PublishSubject<Any> = PublishSubject.create()

    fun sendData(data: Any) {
        subject.onNext(data)
    }

    val events: Observable<Any>
        get() = subject

}
