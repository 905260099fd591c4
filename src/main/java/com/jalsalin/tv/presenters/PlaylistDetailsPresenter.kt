/*
 * Each request runs on the io scheduler and reports on the main thread, and all of them are
 * disposed on destroy. loadStreams replaces the session queue with the playlist's streams and
 * starts playback, then asks the view for track metadata. loadTrackMetadata fetches titles for the
 * given ids and hands the view one row per found track, plus a count and total duration.
 */
package com.jalsalin.tv.presenters

import android.support.v4.media.session.MediaControllerCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent

import com.jalsalin.tv.media.MediaPlaybackService
import com.jalsalin.tv.media.MediaPreparer
import com.jalsalin.tv.models.MediaItem
import com.jalsalin.tv.models.PlaylistItem
import com.jalsalin.tv.networking.RetrofitService
import com.jalsalin.tv.networking.interfaces.MainRetrofitService
import com.jalsalin.tv.presenters.interfaces.PlaylistDetailView

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import timber.log.Timber

/**
 * Starts a playlist in the session and lists its tracks from the catalog.
 */
class PlaylistDetailsPresenter(private val view: PlaylistDetailView) : LifecycleObserver {

    private val service: MainRetrofitService by lazy {
        RetrofitService.api.create(MainRetrofitService::class.java)
    }
    private val compositeDisposable = CompositeDisposable()

    /**
     * Queues the playlist's streams and plays them; the track ids arrive with the streams, so the
     * view is asked for the metadata afterwards.
     */
    fun loadStreams(mediaItem: MediaItem, controller: MediaControllerCompat?) {
        compositeDisposable.add(MediaPreparer.loadStreams(mediaItem)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                if (response.metadatas.isEmpty() || controller == null) {
                    view.showPlaylistIsEmptyMessage()
                } else {
                    // Clears the service directly, not through the controller; the clear resets
                    // the index to -1, so play starts at the first added item.
                    MediaPlaybackService.service?.clearQueue()
                    // Each add goes to the service's onAddQueueItem in response order.
                    response.metadatas.forEach { controller.addQueueItem(it.description) }
                    controller.transportControls.play()
                    view.getTrackMetadata()
                }
            }, {
                // Any loading error shows the same empty message as an empty playlist.
                Timber.e(it, "Error loading playlist streams")
                view.showPlaylistIsEmptyMessage()
            }))
    }

    /**
     * Lists the tracks in the order of [trackIds], with their count and total duration in seconds.
     */
    fun loadTrackMetadata(trackIds: List<Int>) {
        // No ids means no request.
        if (trackIds.isEmpty()) {
            view.showPlaylistIsEmptyMessage()
            return
        }
        // Ids are sent comma-separated: [12, 7] becomes "12,7".
        compositeDisposable.add(service.getPlaylistMetadata(tracksIds = trackIds.joinToString(","))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ results ->
                val tracks = trackIds.mapNotNull { id -> results.tracks.firstOrNull { it.id == id } }
                view.showPlaylists(tracks.mapIndexed { index, track ->
                    PlaylistItem(index, track.title, track.artistName, track.albumName, track.id.toString())
                })
                view.displayPlaylistInfo(tracks.size, tracks.sumBy { it.duration })
            }, { Timber.e(it, "Error loading track metadata") }))
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        compositeDisposable.clear()
    }
}
