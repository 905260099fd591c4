/*
 * Sends player events to a remote reporting service through Retrofit and RxJava. Each public
 * report method builds a ReportBody from a fixed action string plus the caller's payload, seconds
 * played and station id, then passes it to the shared private reportPlayback. reportPlayback runs
 * the request on the IO scheduler and delivers callbacks on the Android main thread. Live radio
 * listens skip ReportBody and call one of two other endpoints, chosen by stream type. Every
 * subscription is held in one CompositeDisposable, which close() clears.
 */
package com.jalsalin.tv.reporting

import com.jalsalin.tv.media.MediaType
import com.jalsalin.tv.models.MediaItem
import com.jalsalin.tv.networking.RetrofitService
import com.jalsalin.tv.networking.interfaces.PlayerActionsRetrofitService
import com.jalsalin.tv.networking.models.ReportBody
import com.jalsalin.tv.networking.models.ReportingResponse
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import retrofit2.Response
import timber.log.Timber

object JalsaLinReporter {

    const val FIFTEEN_SECONDS = 15
    const val ONE_SECOND_MILISECONDS = 1000L
    /**
     * Shared by every request in this singleton, so it lives as long as the process; close() uses
     * clear rather than dispose, which lets reports made after close() still be added and tracked.
     */
    private val compositeDisposable = CompositeDisposable()

    /**
     * Lazy, so the Retrofit service is created on the first report instead of when the object
     * loads; Kotlin's default lazy is synchronized, so concurrent first calls still get one
     * instance.
     */
    private val actionsRetrofitService: PlayerActionsRetrofitService by lazy {
        RetrofitService.api.create(PlayerActionsRetrofitService::class.java)
    }

    /**
     * Report when app is closed.
     */
    fun reportAppClose(
        reportPayload: String,
        secondsPlayed: Int,
        stationId: String,
        currentTime: Long = System.currentTimeMillis(),
        replay: Boolean = false,
        offline: Boolean = false
    ) {
        // ReportBody arguments are positional in the order replay, offline, time, action, payload,
        // seconds, station id, and every report method relies on that order. The default
        // currentTime is evaluated on each call, not once.
        reportPlayback(
            ReportBody(
                replay,
                offline,
                currentTime,
                "APPCLOSE",
                reportPayload,
                secondsPlayed,
                stationId
            ),
            onSuccess = { Timber.d("App close reported successfully.") },
            onError = { Timber.e(it, "Failed to report app close") }
        )
    }

    /**
     * Reports a switch to another station with action "STATIONCHANGE"; like most methods here it
     * only logs the outcome and gives the caller no result.
     */
    fun reportStationChange(
        reportPayload: String,
        secondsPlayed: Int,
        stationId: String,
        currentTime: Long = System.currentTimeMillis(),
        replay: Boolean = false,
        offline: Boolean = false
    ) {
        reportPlayback(
            ReportBody(
                replay,
                offline,
                currentTime,
                "STATIONCHANGE",
                reportPayload,
                secondsPlayed,
                stationId
            ),
            onSuccess = { Timber.d("Station change reported successfully.") },
            onError = { Timber.e(it, "Failed to report station change.") }
        )
    }

    /**
     * Report fifteen seconds of playback.
     */
    fun reportFifteenSecondsPlayed(
        reportPayload: String,
        secondsPlayed: Int,
        stationId: String,
        currentTime: Long = System.currentTimeMillis(),
        replay: Boolean = false,
        offline: Boolean = false
    ) {
        reportPlayback(
            ReportBody(
                replay,
                offline,
                currentTime,
                "REPORT_15",
                reportPayload,
                secondsPlayed,
                stationId
            ),
            onSuccess = { Timber.d("15 seconds played reported successfully.") },
            onError = { Timber.e(it, "Failed to report fifteen seconds played.") }
        )
    }

    /**
     * Report when a track is skipped. [onFinished] receives the response body, or null on failure.
     */
    fun reportSkipPlayback(
        reportPayload: String,
        secondsPlayed: Int,
        stationId: String,
        currentTime: Long = System.currentTimeMillis(),
        replay: Boolean = false,
        offline: Boolean = false,
        onFinished: (ReportingResponse?) -> Unit
    ) {
        // onFinished is called exactly once, on the main thread, whether the request fails or
        // completes.
        reportPlayback(
            reportBody = ReportBody(
                replay,
                offline,
                currentTime,
                "SKIP",
                reportPayload,
                secondsPlayed,
                stationId
            ),
            onSuccess = { response ->
                response.body()?.run {
                    // Because the endpoint returns Response, Retrofit delivers non-2xx replies
                    // here rather than to onError; their body is null, so the caller gets null for
                    // HTTP errors, empty bodies and network failures alike.
                    Timber.d("Skip reported successfully.")
                    onFinished(this)
                } ?: onFinished(null)
            },
            onError = {
                onFinished(null)
                Timber.e(it, "Failed to report skip.")
            }
        )
    }

    /**
     * Reports when a station is started.
     */
    fun reportStationStart(
        reportPayload: String,
        secondsPlayed: Int,
        stationId: String,
        currentTime: Long = System.currentTimeMillis(),
        replay: Boolean = false,
        offline: Boolean = false
    ) {
        reportPlayback(
            reportBody = ReportBody(
                replay,
                offline,
                currentTime,
                "START",
                reportPayload,
                secondsPlayed,
                stationId
            ),
            onSuccess = { Timber.d("Station start reported successfully.") },
            onError = { Timber.e(it, "Failed to report station start.") }
        )
    }

    /**
     * Report when a station is finished.
     */
    fun reportStationDone(
        reportPayload: String,
        secondsPlayed: Int,
        stationId: String,
        currentTime: Long = System.currentTimeMillis(),
        replay: Boolean = false,
        offline: Boolean = false
    ) {
        // No callbacks are passed, so the defaults apply: success produces only the generic log
        // line in reportPlayback, and errors are dropped without logging.
        reportPlayback(
            ReportBody(
                replay,
                offline,
                currentTime,
                "DONE",
                reportPayload,
                secondsPlayed,
                stationId
            )
        )
    }

    /**
     * Sends any sort of playback action to the report endpoint.
     */
    private fun reportPlayback(
        reportBody: ReportBody,
        onSuccess: (Response<ReportingResponse>) -> Unit = {},
        onError: (Throwable) -> Unit = {}
    ) {
        // The Disposable returned by subscribe goes into the shared composite, so close() can
        // cancel the request and its callbacks if it is still in flight.
        compositeDisposable.add(
            actionsRetrofitService.reportPlayback(body = reportBody)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    {
                        // Logged for any Response, including non-2xx ones, since only network or
                        // conversion failures reach the error handler.
                        Timber.d("Playback reported successfully.")
                        onSuccess(it)
                    },
                    { onError(it) }
                )
        )
    }

    /**
     * Report when the user is listening to a live radio station.
     * HLS streams use "reportHlsLiveStreamStarted", all others "registerListenForLiveRadio".
     */
    fun reportLiveRadioListen(mediaItem: MediaItem) {
        mediaItem.run {
            // The local vals give smart-cast non-null copies of the item's properties; if either
            // id or audioStream is null, the method returns without sending anything.
            val id = id ?: return
            val stream = audioStream ?: return

            // A single-element list behaves like an equality check; adding types to the list would
            // route them to the HLS endpoint as well.
            if (listOf(MediaType.HLS).contains(MediaType.getContentType(stream))) {
                compositeDisposable.add(actionsRetrofitService.reportHlsLiveStreamStarted(playedFrom = 300, parentId = id)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                        { Timber.d("registerListenForLiveRadio complete") },
                        { Timber.e(it, "Failed to report") }
                    )
                )
            } else {
                // Any stream whose detected content type is not HLS is reported by station id
                // instead.
                compositeDisposable.add(actionsRetrofitService.registerListenForLiveRadio(liveRadioStationId = id)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                        { Timber.d("registerListenForLiveRadio complete") },
                        { Timber.e(it, "Failed to report") }
                    )
                )
            }
        }
    }

    /**
     * Disposes all tracked subscriptions so their callbacks no longer run; the composite stays
     * usable for later reports.
     */
    fun close() {
        compositeDisposable.clear()
    }

}
