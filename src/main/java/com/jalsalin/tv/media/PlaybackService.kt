/*
 * Connects as a media browser client to MediaPlaybackService, keeps the controller it gets back,
 * and reacts to events on the shared RxEventBus. Progress events store the latest position and
 * drive the fifteen-second report. Reporting events become reporter calls, using the payload
 * carried in the current metadata. Load-more events fetch further streams and append them to the
 * controller's queue. The controller stays null until onConnected runs, and every subscription is
 * held in one CompositeDisposable, which onDestroy clears after it stops playback and disconnects.
 */
package com.jalsalin.tv.media

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.IBinder
import androidx.core.app.NotificationCompat
import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat

import com.jalsalin.tv.isPremiumAccount
import com.jalsalin.tv.metadata.ContentType
import com.jalsalin.tv.reporting.FifteenSecondReport
import com.jalsalin.tv.reporting.JalsaLinReporter
import com.jalsalin.tv.reporting.ReportingItem
import com.jalsalin.tv.utils.getSecondsPlayed
import com.jalsalin.tv.utils.isPlayingLiveRadio
import com.jalsalin.tv.utils.toMediaItem
import com.jalsalin.tv.utils.Constants
import com.jalsalin.tv.utils.IHeartPrefs
import com.jalsalin.tv.utils.RxEventBus

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import kotlin.math.max

import timber.log.Timber

class PlaybackService : Service() {

    lateinit var mediaBrowserHelper: MediaBrowserHelper
    /**
     * Latest progress event from the bus, or null before the first one arrives; it supplies the
     * fallback play time in report and the duration passed to PlaybackPositionTracker.
     */
    var audioProgress: AudioProgress? = null
    private val playbackCompositeDisposable: CompositeDisposable = CompositeDisposable()
    /**
     * Set by MediaBrowserConnection.onConnected, so any code running before the connection
     * completes sees null here.
     */
    var mediaController: MediaControllerCompat? = null

    override fun onCreate() {
        super.onCreate()
        Timber.d("onCreate()")

        val context: Context = this
        mediaBrowserHelper = MediaBrowserConnection(context)
        mediaBrowserHelper.registerCallback(MediaBrowserListener())
        mediaBrowserHelper.onStart()

        // From Android O, a notification needs a channel, so the channel is created before the
        // placeholder foreground notification is posted; on older versions the service does not
        // call startForeground at all.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                CHANNEL_ID,
                "jalsaLin Player",
                NotificationManager.IMPORTANCE_DEFAULT
            )
            val manager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            manager.createNotificationChannel(channel)

            startForeground(
                NOTIFICATION_ID,
                NotificationCompat.Builder(context, CHANNEL_ID)
                    .setContentTitle("")
                    .setContentText("")
                    .build()
            )
        }

        // Events are handled on the main thread; any event type other than the three matched here
        // is ignored.
        playbackCompositeDisposable.add(RxEventBus.instance.events
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                when (it) {
                    is AudioProgress -> {
                        audioProgress = it
                        // The position is persisted on every progress event, not only when
                        // playback stops.
                        IHeartPrefs().lastPlayedPosition = it.position
                        updateFifteenSecondReport(it)
                    }
                    is ReportingItem -> report(it)
                    is LoadMoreTracksEvent -> {
                        // premium playlists don't load more tracks here
                        when {
                            // When the current item is a playlist and the account is premium,
                            // nothing is fetched and only the loading flag is cleared.
                            ContentType.PLAYLIST.equals(mediaController
                                ?.metadata
                                ?.getString(Constants.MediaKeys.CONTENT_TYPE))
                                && isPremiumAccount() -> {
                                MediaPlaybackService.isLoadingTracks = false
                            }
                            // no controller connected yet
                            mediaController == null -> Unit
                            // Fetching starts only when the event's index is the second-to-last
                            // queue entry: with a queue of 10, index 8 triggers it, while any
                            // other index just clears the flag.
                            it.index == mediaController!!.queue.size - 2 -> {

                                getMoreTracks(mediaController)
                            }
                            else -> MediaPlaybackService.isLoadingTracks = false
                        }
                    }
                }
            }
        )

        Timber.d("Service created!!")
    }

    private fun updateFifteenSecondReport(event: AudioProgress) {
        // Milliseconds become whole seconds by integer division, so 15700 gives 15; zero or
        // negative positions give 0.
        val seconds = if (event.position > 0) (event.position / 1000).toInt() else 0
        mediaController?.let { controller ->
            if (!controller.isPlayingLiveRadio() && event.duration >= 0) {
                mediaController?.metadata?.bundle?.getString(Constants.MediaKeys.SUBCONTENT_ID)
                    ?.let {
                        FifteenSecondReport.start(it, seconds) {
                            report(ReportingItem(Constants.Reporting.FIFTEEN_SECOND_REPORT))
                        }
                    }
            }
            // Updating is not limited to the case above, so a report started earlier keeps
            // receiving seconds even after that case stops matching.
            if (FifteenSecondReport.hasStarted()) {
                FifteenSecondReport.update(seconds)
            }
        }
    }

    private fun getMoreTracks(mediaController: MediaControllerCompat?) {
        // The flag is raised before the request; doFinally lowers it again whether the load
        // succeeds or fails.
        MediaPlaybackService.isLoadingTracks = true
        (mediaController
            ?.metadata
            ?.toMediaItem())
            ?.let {
                playbackCompositeDisposable.add(
                    MediaPreparer.loadStreams(it)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .doFinally { MediaPlaybackService.isLoadingTracks = false }
                        .doOnError { Timber.e(it, "Error getting stream URL") }
                        .subscribe(
                            {
                                // The loop starts at 1, so the first returned entry is never
                                // queued; with four entries, three are appended.
                                for (i in 1 until it.metadatas.size) {
                                    val meta: MediaMetadataCompat = it.metadatas[i]
                                    Timber.d("Loading Tracks New Track: ${meta.description.subtitle} - Index: $i")
                                    mediaController.addQueueItem(meta.description)
                                }
                                // An empty result only logs here; DoneLoadingTracks is still sent
                                // below.
                                if (it.metadatas.isEmpty()) {
                                    Timber.d("Loading Tracks New Track: Out of tracks")
                                }
                                // we are done loading metadata
                                MediaPlaybackService.isLoadingTracks = false
                                RxEventBus.instance.sendData(DoneLoadingTracks())
                            },
                            { Timber.e(it) }
                        )
                )
            }
    }

    override fun onDestroy() {
        super.onDestroy()
        Timber.d("onDestroy()")
        // Playback is stopped through the controller before the browser disconnects, while the
        // transport controls can still be reached.
        mediaController?.transportControls?.stop()
        mediaBrowserHelper.onStop()
        // Clearing disposes the bus subscription and any track load still in flight.
        playbackCompositeDisposable.clear()
    }

    private inner class MediaBrowserListener : MediaControllerCompat.Callback() {

        override fun onPlaybackStateChanged(playbackState: PlaybackStateCompat?) {
            Timber.d("onPlaybackStateChanged($playbackState)")
            // A duration of 0 is passed when no progress event has arrived yet.
            PlaybackPositionTracker.update(mediaController, audioProgress?.duration ?: 0L)
            // activeQueueItemId is a plain long, so for any non-null state the current metadata is
            // saved as the most recent item.
            val id = playbackState?.activeQueueItemId
            id?.let {
                mediaController?.metadata?.let {
                    Timber.d("Saving most recent")
                    IHeartPrefs().saveMostRecent(it)
                }
            }
        }

        override fun onMetadataChanged(mediaMetadata: MediaMetadataCompat?) {
            Timber.d("onMetadataChanged($mediaMetadata)")
        }

        override fun onSessionDestroyed() {
            Timber.d("onSessionDestroyed")
            super.onSessionDestroyed()
        }

        override fun onQueueChanged(queue: MutableList<MediaSessionCompat.QueueItem>?) {
            Timber.d("onQueueChanged($queue)")
            super.onQueueChanged(queue)
        }
    }

    fun report(report: ReportingItem) {
        val reportType = report.reportType
        // The payload is read from the current metadata's extras; without it, no report of any
        // type is sent.
        val reportPayload = mediaController
            ?.metadata
            ?.bundle
            ?.getString(Constants.Reporting.REPORTING_PAYLOAD)

        if (reportPayload != null) {
            val currentStationId = MediaState.currentStationId ?: ""
            // Play time is the controller's seconds played unless that is 0, then the last
            // progress value, then 0; for example, 0 seconds played with progress 42 gives 42.
            val playTime = mediaController.getSecondsPlayed().takeUnless { it == 0 }
                ?: audioProgress?.progress ?: 0
            Timber.d("Sending $reportType report for $currentStationId. Seconds played: $playTime queue size:${mediaController?.queue?.size}")
            when (reportType) {
                Constants.Reporting.START_REPORT -> {
                    // Fifteen-second tracking is reset so a new station starts counting from
                    // scratch; the start report always sends 0 seconds.
                    FifteenSecondReport.clear()
                    JalsaLinReporter.reportStationStart(
                        reportPayload,
                        0,
                        currentStationId,
                        System.currentTimeMillis()
                    )
                }
                Constants.Reporting.DONE_REPORT -> {
                    Timber.d("Reporting Done Report")
                    JalsaLinReporter.reportStationDone(
                        reportPayload,
                        playTime,
                        currentStationId,
                        System.currentTimeMillis()
                    )
                    // Once the done report is sent, playback moves on to the next queue item.
                    mediaController?.transportControls?.skipToNext()
                }
                Constants.Reporting.FIFTEEN_SECOND_REPORT -> {
                    JalsaLinReporter.reportFifteenSecondsPlayed(
                        reportPayload,
                        max(playTime, 15), // at least 15 seconds
                        currentStationId,
                        System.currentTimeMillis()
                    )
                    // The station id is stored once the fifteen-second report has been sent for
                    // it.
                    IHeartPrefs().saveFifteenSecondReportId(currentStationId)
                    Timber.d("Sent fifteen second report. seconds played: $playTime")
                }
                // This type is posted by PlayerAdapter when audio focus is permanently lost, and
                // it is sent as an app-close report.
                Constants.Reporting.AUDIO_FOCUS_LOSS -> {
                    JalsaLinReporter.reportAppClose(
                        reportPayload,
                        playTime,
                        currentStationId,
                        System.currentTimeMillis()
                    )
                }
                else -> Timber.d("Received an unknown report type")
            }
        }
    }

    /**
     * Returning null means clients cannot bind, so the service can only be started.
     */
    override fun onBind(intent: Intent?): IBinder? = null

    fun onControllerConnected() {

    }

    /**
     * Connects to MediaPlaybackService and hands the resulting controller to the enclosing
     * service.
     */
    private inner class MediaBrowserConnection(context: Context) :
        MediaBrowserHelper(context, MediaPlaybackService::class.java) {

        override fun onConnected(mediaController: MediaControllerCompat?) {
            Timber.d("onConnected($mediaController)")
            this@PlaybackService.mediaController = mediaController
            onControllerConnected()
        }

        override fun onChildrenLoaded(
            parentId: String, children: List<MediaBrowserCompat.MediaItem>
        ) {
            Timber.d("onChildrenLoaded($parentId, $children)")
            super.onChildrenLoaded(parentId, children)
        }
    }

    companion object {
        /**
         * Used both when the channel is created and when the foreground notification is built, so
         * both must match.
         */
        private const val CHANNEL_ID = "iheart_playback_service"
        private const val NOTIFICATION_ID = 2589
    }
}
