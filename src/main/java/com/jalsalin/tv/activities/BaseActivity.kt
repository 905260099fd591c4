/*
 * Keeps each screen connected to MediaPlaybackService while it is started, and sends every
 * playback command through the session controller it gets back. The lazily built
 * MediaBrowserHelper connects in onStart and disconnects in onStop. Once it connects, the
 * controller is stored, the screen's onControllerConnected hook runs, and session changes reach
 * the open-ended hooks and any fragments that listen for metadata. An event bus subscription,
 * alive from onCreate to onDestroy, keeps the playback position used for seeking and the shared
 * track id list. play loads streams off the main thread, refills the service queue and starts
 * playback, and report builds its reports from the payload in the current session metadata.
 */
package com.jalsalin.tv.activities

import android.content.Intent
import android.os.Bundle
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.view.KeyEvent
import androidx.fragment.app.FragmentActivity
import com.jalsalin.tv.R
import com.jalsalin.tv.customui.IHeartUpsellDialog
import com.jalsalin.tv.isPremiumAccount
import com.jalsalin.tv.media.AudioProgress
import com.jalsalin.tv.media.ControllerConnectedListener
import com.jalsalin.tv.media.MediaBrowserHelper
import com.jalsalin.tv.media.MediaPlaybackService
import com.jalsalin.tv.media.MediaPreparer
import com.jalsalin.tv.media.MediaState
import com.jalsalin.tv.metadata.ContentType
import com.jalsalin.tv.metadata.LiveStationPoller
import com.jalsalin.tv.metadata.MetadataUpdateListener
import com.jalsalin.tv.models.MediaItem
import com.jalsalin.tv.networking.PollingData
import com.jalsalin.tv.networking.models.ReportingResponse
import com.jalsalin.tv.networking.models.TracksItem
import com.jalsalin.tv.playback.IHeartPlayer
import com.jalsalin.tv.playback.IHeartUserLibrary
import com.jalsalin.tv.reporting.JalsaLinReporter
import com.jalsalin.tv.reporting.ReportingItem
import com.jalsalin.tv.utils.Constants
import com.jalsalin.tv.utils.Helpers
import com.jalsalin.tv.utils.RxEventBus
import com.jalsalin.tv.utils.ToastMessenger
import com.jalsalin.tv.utils.getSecondsPlayed
import com.jalsalin.tv.utils.toMediaItem
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import timber.log.Timber

/**
 * Connects every screen to [MediaPlaybackService] and plays through its session; screens show the
 * player themselves.
 */
abstract class BaseActivity : FragmentActivity(), IHeartPlayer, ControllerConnectedListener {

    /**
     * These values live in the companion object, so every screen shares one track id list.
     * Whichever activity last received a TracksItem event sets it.
     */
    companion object {
        /** Request code of the details screen; RESULT_OK from it asks for the subscription page. */
        const val DETAILS_REQUEST_CODE = 29

        /** Track ids of the playlist being played, as MediaPreparer sends them. */
        var tracksIds: List<Int> = emptyList()
            /**
             * The list can only be replaced from this class. Other code can only empty it, through
             * clearTrackIds.
             */
            private set

        fun clearTrackIds() {
            tracksIds = emptyList()
        }
    }

    /** The session's controller once connected, null before. */
    var mediaControllerCompat: MediaControllerCompat? = null
        private set

    /**
     * Holds the last position taken from an AudioProgress event. Rewind and fast forward count
     * from it, and it stays 0 until the first event arrives.
     */
    private var position = 0L
    /**
     * Holds the event bus subscription and every pending stream load. Clearing it in onDestroy
     * stops their callbacks from reaching a destroyed screen.
     */
    private val disposables = CompositeDisposable()
    /**
     * Polling is stopped in onStop and again before each new poll, so at most one live station is
     * polled at a time.
     */
    private val liveStationPoller = LiveStationPoller()

    /**
     * Registered once, when the helper is first built. It is re-attached by the helper on every
     * connection, and it is handed the session's current state at that point.
     */
    private val controllerCallback = object : MediaControllerCompat.Callback() {
        override fun onPlaybackStateChanged(state: PlaybackStateCompat?) {
            this@BaseActivity.onPlaybackStateChanged(state)
        }

        override fun onMetadataChanged(metadata: MediaMetadataCompat?) {
            // When the session has no metadata, the fragment listeners are not called at all.
            metadata ?: return
            metadataListeners().forEach { it.onMetadataChanged(metadata) }
        }
    }

    /**
     * Built lazily on the first onStart. The controller callback is registered before the helper
     * connects, so the callback also receives the state the session already has.
     */
    private val mediaBrowserHelper by lazy {
        object : MediaBrowserHelper(this, MediaPlaybackService::class.java) {
            override fun onConnected(mediaController: MediaControllerCompat?) {
                // A null controller is ignored, so mediaControllerCompat keeps its earlier value.
                mediaController ?: return
                mediaControllerCompat = mediaController
                // Attaches the controller to this activity, so code that asks the activity for its
                // media controller finds it.
                MediaControllerCompat.setMediaController(this@BaseActivity, mediaController)
                onControllerConnected()
            }
        }.apply { registerCallback(controllerCallback) }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Observed on the main thread because both branches can change the UI through the subclass
        // hooks. Events of any other type are ignored.
        disposables.add(RxEventBus.instance.events
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                when (it) {
                    is AudioProgress -> {
                        position = it.position
                        onAudioProgressUpdate(it)
                    }
                    is TracksItem -> tracksIds = it.trackIds
                }
            })
    }

    override fun onStart() {
        super.onStart()
        // The helper only connects when it has no browser yet, so calling onStart again does not
        // create a second connection.
        mediaBrowserHelper.onStart()
    }

    override fun onStop() {
        // Polling stops before the disconnect, so no more polled titles reach fragments while the
        // screen is stopped.
        liveStationPoller.stopPollingLiveStation()
        mediaBrowserHelper.onStop()
        super.onStop()
    }

    override fun onDestroy() {
        disposables.clear()
        super.onDestroy()
    }

    /**
     * Rewind and fast forward keys are consumed here when the hooks return true. Every other key
     * goes to the default handling.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean = when (keyCode) {
        KeyEvent.KEYCODE_MEDIA_REWIND -> onRewindClicked()
        KeyEvent.KEYCODE_MEDIA_FAST_FORWARD -> onFastForwardClicked()
        else -> super.onKeyDown(keyCode, event)
    }

    abstract fun isOnFullscreenPlayer(): Boolean

    override fun onControllerConnected() {}

    open fun onPlaybackStateChanged(playbackState: PlaybackStateCompat?) {}

    open fun onAudioProgressUpdate(progress: AudioProgress) {}

    /**
     * Calls rewindPlayback with no argument, so the player interface's default step is used.
     */
    open fun onRewindClicked(): Boolean {
        rewindPlayback()
        return true
    }

    open fun onFastForwardClicked(): Boolean {
        fastForwardPlayback()
        return true
    }

    /**
     * By default, the upgrade path sets a flag on MainActivity and closes this screen, so the main
     * screen opens subscriptions when it resumes. MainActivity overrides this method.
     */
    open fun onSkipReportResult(response: ReportingResponse) {
        Helpers.updateSkipReport(response)
        handleSkipMessage(response) {
            MainActivity.showSubscriptionsOnResume = true
            finish()
        }
    }

    /** Tells the user that the skips have run out, offering an upgrade where the country has one. */
    fun handleSkipMessage(response: ReportingResponse, onUpgrade: () -> Unit) {
        // Returns unless the hour count or the day count has run out. For example, 0 skips left
        // this hour and 5 today still shows the message.
        if (response.hourSkipsRemaining > 0 && response.daySkipsRemaining > 0) return
        // Only non-premium accounts that Helpers allows to be upsold see the dialog. Everyone else
        // gets the max-skips toast.
        if (!isPremiumAccount() && Helpers.shouldUpsell()) {
            IHeartUpsellDialog(this, R.style.IHeartDialog, IHeartUpsellDialog.UpsellDialogType.MAX_SKIPS, onUpgrade).show()
        } else {
            ToastMessenger.MAX_SKIPS.showMessage()
        }
    }

    fun report(item: ReportingItem) {
        // Nothing is reported before the controller connects, or when the current metadata has no
        // reporting payload. The station id becomes an empty string when none is set.
        val controller = mediaControllerCompat
        val payload = controller?.metadata?.getString(Constants.Reporting.REPORTING_PAYLOAD) ?: return
        val stationId = MediaState.currentStationId ?: ""
        val seconds = controller.getSecondsPlayed()
        when (item.reportType) {
            // Only skip reports pass their response back, to onSkipReportResult. A null response
            // is dropped.
            Constants.Reporting.SKIP_REPORT -> JalsaLinReporter.reportSkipPlayback(payload, seconds, stationId) { response ->
                response?.let { onSkipReportResult(it) }
            }
            Constants.Reporting.STATION_CHANGE -> JalsaLinReporter.reportStationChange(payload, seconds, stationId)
            // App close and audio focus loss are both sent as app-close reports.
            Constants.Reporting.APP_CLOSE_REPORT, Constants.Reporting.AUDIO_FOCUS_LOSS -> JalsaLinReporter.reportAppClose(payload, seconds, stationId)
            // A start report always sends 0 seconds played, not the controller's count.
            Constants.Reporting.START_REPORT -> JalsaLinReporter.reportStationStart(payload, 0, stationId)
            Constants.Reporting.DONE_REPORT -> JalsaLinReporter.reportStationDone(payload, seconds, stationId)
            else -> Timber.d("Unknown report type ${item.reportType}")
        }
    }

    /** Polls the live station being played for its songs and hands them to the metadata listeners. */
    fun pollLiveStationMetadata() {
        liveStationPoller.stopPollingLiveStation()
        // Any earlier poll is stopped first. Items that are not live, or no current item at all,
        // end with no polling.
        val item = currentPlayingItem?.takeIf { it.type == ContentType.LIVE } ?: return
        liveStationPoller.pollLiveStation(item.id, item.title ?: "", object : LiveStationPoller.Callback {
            override fun onFinishedPollingLiveStation(data: PollingData?, stationId: String, stationName: String?) {
                // A poll that returns no data leaves the listeners unchanged.
                data ?: return
                metadataListeners().forEach {
                    it.onTrackNameChanged(data.title, ContentType.LIVE)
                    it.onTrackDetailsChanged(data.artist, ContentType.LIVE)
                }
            }
        })
    }

    /**
     * Only fragments added directly to this activity's fragment manager are found here, not their
     * child fragments.
     */
    private fun metadataListeners() = supportFragmentManager.fragments.filterIsInstance<MetadataUpdateListener>()

    /**
     * Read from the session metadata on every call, so it is null while the controller or the
     * metadata is absent.
     */
    override val currentPlayingItem: MediaItem?
        get() = mediaControllerCompat?.metadata?.toMediaItem()

    /**
     * Only STATE_PLAYING counts, so buffering and paused states both return false.
     */
    override fun isPlaying(): Boolean = mediaControllerCompat?.playbackState?.state == PlaybackStateCompat.STATE_PLAYING

    override fun play(item: MediaItem, callback: (Boolean) -> Unit) {
        // Without a controller, the callback gets false at once and no streams are loaded.
        val controller = mediaControllerCompat ?: return callback(false)
        disposables.add(MediaPreparer.loadStreams(item)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                if (response.metadatas.isEmpty()) {
                    ToastMessenger.STREAMING.showMessage()
                    callback(false)
                } else {
                    if (item.type == ContentType.LIVE) {
                        // A live item's listen is reported from the first loaded metadata.
                        JalsaLinReporter.reportLiveRadioListen(response.metadatas.first().toMediaItem())
                    }
                    // The service queue is emptied before the new items are added, so the new
                    // queue holds only this item's streams, in the order they were loaded.
                    MediaPlaybackService.service?.clearQueue()
                    response.metadatas.forEach { controller.addQueueItem(it.description) }
                    // The steps run in order: the player is shown, playback starts, the caller
                    // hears true, and then the started-item hook runs.
                    showPlayer()
                    startPlayback()
                    callback(true)
                    onPlaybackStarted(item)
                }
            }, {
                // A load error is logged and then handled like an empty result.
                Timber.e(it, "Error loading streams")
                ToastMessenger.STREAMING.showMessage()
                callback(false)
            }))
    }

    override fun showDetails(item: MediaItem?): Boolean {
        // Only podcasts and playlists have a details screen. False tells the caller nothing was
        // opened.
        if (item == null || (item.type != ContentType.PODCAST && item.type != ContentType.PLAYLIST)) return false
        // Started for a result, so that RESULT_OK under DETAILS_REQUEST_CODE can open the
        // subscription page in MainActivity.
        startActivityForResult(Intent(this, ContentDetailsActivity::class.java).apply {
            putExtra(ContentDetailsActivity.EXTRA_CONTENT_TYPE, item.contentType)
            putExtra(ContentDetailsActivity.EXTRA_CONTENT_ID, item.id)
            putExtra(ContentDetailsActivity.EXTRA_CONTENT_TITLE, item.title)
            putExtra(ContentDetailsActivity.EXTRA_PODCAST_EPISODE_ID, item.podcastEpisodeId)
            putExtra(ContentDetailsActivity.EXTRA_MEDIA_ITEM, item)
        }, DETAILS_REQUEST_CODE)
        return true
    }

    /**
     * This call and the other transport commands do nothing before the controller connects.
     */
    override fun startPlayback() {
        mediaControllerCompat?.transportControls?.play()
    }

    override fun pausePlayback() {
        mediaControllerCompat?.transportControls?.pause()
    }

    override fun stopPlayback() {
        mediaControllerCompat?.transportControls?.stop()
    }

    /**
     * Seeking back is clamped at zero. With a position of 5000 and a step of 10000, the seek goes
     * to 0. Seeking forward has no upper clamp.
     */
    override fun rewindPlayback(time: Long) = seekTo(maxOf(position - time, 0L))

    override fun fastForwardPlayback(time: Long) = seekTo(position + time)

    override fun skipToNext() {
        // The skip is reported before skipping. report reads the metadata and seconds played at
        // call time, so the report covers the track being left.
        report(ReportingItem(Constants.Reporting.SKIP_REPORT))
        mediaControllerCompat?.transportControls?.skipToNext()
    }

    override fun skipToPrevious() {
        report(ReportingItem(Constants.Reporting.SKIP_REPORT))
        mediaControllerCompat?.transportControls?.skipToPrevious()
    }

    override fun seekTo(position: Long) {
        mediaControllerCompat?.transportControls?.seekTo(position)
    }

    override fun userLibrary(): IHeartPlayer.UserLibrary = IHeartUserLibrary.INSTANCE
}
