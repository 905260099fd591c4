/*
 * Polls a station's live metadata every fifteen seconds, starting immediately, and hands the first
 * track of each response to a callback on the main thread. Each tick on the io scheduler starts a
 * separate request subscription, and both the timer and every request subscription go into one
 * composite so stopPollingLiveStation cancels them all. Because the composite is cleared rather
 * than disposed, polling can be started again afterwards.
 */
package com.jalsalin.tv.metadata

import com.google.gson.Gson
import com.jalsalin.tv.networking.PollingData
import com.jalsalin.tv.networking.RetrofitService
import com.jalsalin.tv.networking.LiveMeta
import com.jalsalin.tv.networking.interfaces.PlayerActionsRetrofitService
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit
import timber.log.Timber

class LiveStationPoller {
    private val service: PlayerActionsRetrofitService by lazy {
        RetrofitService.api.create(PlayerActionsRetrofitService::class.java)
    }
    private val disposable = CompositeDisposable()

    fun pollLiveStation(stationId: String, stationName: String, callback: Callback) {
        Timber.d("pollLiveStation() called with: stationId = [$stationId], stationName = [$stationName], callback = [$callback]")

        disposable.add(
            Observable.interval(INITIAL_DELAY, DELAY, TimeUnit.SECONDS, Schedulers.io())
                .map {
                    // The map returns this request's Disposable rather than its data, so the
                    // result reaches the app only through the callback.
                    service.getLiveMeta(stationId)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(Consumer<LiveMeta> { data ->
                            val track = data.data.firstOrNull()
                            Timber.d("Track metadata: ${Gson().toJson(track)}")
                            // The track is null when the response holds an empty list.
                            callback.onFinishedPollingLiveStation(track, stationId, stationName)
                        }, Consumer { throwable -> Timber.e(throwable, "Failed to get live station track") })
                }
                .observeOn(Schedulers.io())
                .subscribeOn(Schedulers.io())
                .subscribe {
                    Timber.d("Disposable Add Called")
                    // Stored so clearing the composite also cancels requests still in flight.
                    disposable.add(it)
                })
    }

    fun stopPollingLiveStation() {
        Timber.d("stopPollingLiveStation")
        disposable.clear()
    }

    interface Callback {
        fun onFinishedPollingLiveStation(data: PollingData?, stationId: String, stationName: String?)
    }

    companion object {
        private const val INITIAL_DELAY: Long = 0
        private const val DELAY: Long = 15
    }
}
