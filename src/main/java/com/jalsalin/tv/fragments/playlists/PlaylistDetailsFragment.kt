/*
 * Shows the details screen for one playlist. It reads a serialized MediaItem from the fragment
 * arguments, fills in the title and image, and embeds a PlaylistListFragment child that lists the
 * tracks. Loading goes through PlaylistDetailsPresenter, which calls back into showPlaylists,
 * displayPlaylistInfo, getTrackMetadata or showPlaylistIsEmptyMessage. The playing track comes
 * from the activity's MediaControllerCompat: its SONG_ID metadata is matched against the cached
 * playlists, and skip events on RxEventBus refresh that highlight while the view exists. Track
 * clicks show an upsell dialog for non-premium accounts; otherwise they pause the playing song or
 * skip the controller queue to the clicked index.
 */
package com.jalsalin.tv.fragments.playlists

import android.app.Activity
import androidx.lifecycle.LifecycleObserver
import android.os.Bundle
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.jalsalin.tv.R
import com.jalsalin.tv.activities.BaseActivity
import com.jalsalin.tv.activities.ContentDetailsActivity
import com.jalsalin.tv.customui.IHeartUpsellDialog
import com.jalsalin.tv.fragments.BaseFragment
import com.jalsalin.tv.isPremiumAccount
import com.jalsalin.tv.models.MediaItem
import com.jalsalin.tv.models.PlaylistItem
import com.jalsalin.tv.networking.models.PlaylistSkipItem
import com.jalsalin.tv.presenters.PlaylistDetailsPresenter
import com.jalsalin.tv.presenters.interfaces.PlaylistDetailView
import com.jalsalin.tv.reporting.ReportingItem
import com.jalsalin.tv.utils.Constants
import com.jalsalin.tv.utils.ImageLoader
import com.jalsalin.tv.utils.RxEventBus
import com.jalsalin.tv.utils.ToastMessenger

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable

import timber.log.Timber

class PlaylistDetailsFragment : BaseFragment(), PlaylistDetailView {

    private lateinit var playlistId: String
    private lateinit var playlistTitle: String
    private lateinit var playlistImageUrl: String
    /**
     * Created on first access; getPresenter exposes this same instance as a LifecycleObserver.
     */
    private val detailsPresenter by lazy { PlaylistDetailsPresenter(this) }
    private val playlistTracksFragment by lazy { PlaylistListFragment() }
    /**
     * Holds a copy of the last list passed to showPlaylists. setCurrentlyPlayingTrack searches it
     * by songId, so no highlight can be found until it is filled.
     */
    private val playlists = mutableListOf<PlaylistItem>()
    private val playbackCompositeDisposable = CompositeDisposable()
    private lateinit var mediaItem: MediaItem
    /**
     * While this is false, setCurrentlyPlayingTrack returns at once and the highlight is left
     * unchanged.
     */
    var isControllerConnected = false

    override fun getFragmentTag(): String = PlaylistDetailsFragment.TAG

    override fun getPresenter(): LifecycleObserver {
        return detailsPresenter
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The cast is to a non-null type, so a missing argument throws here; newInstance is what
        // stores the argument.
        mediaItem = arguments?.getSerializable(ARG_PLAYLIST_MEDIA_ITEM) as MediaItem
        // A missing title falls back to an empty string so the lateinit field is always set.
        playlistId = mediaItem.id
        playlistTitle = (mediaItem.title ?: "")
        playlistImageUrl = mediaItem.backupImgUrl
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.playlist_details_layout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The lazy child added here is the same instance that showPlaylists and
        // setCurrentlyPlayingTrack later update.
        childFragmentManager.beginTransaction().add(R.id.playlistListFragment, playlistTracksFragment).commit()
        getView()!!.findViewById<TextView>(R.id.playlistDetailsTitle)?.let { it.text = playlistTitle }
        ImageLoader.load(context!!, playlistImageUrl, getView()!!.findViewById<ImageView>(R.id.playlistDetailsImage))

        // Subscribed here and cleared in onDestroyView, so skip events update the highlight for as
        // long as this view lives, also after the screen is stopped and started again.
        playbackCompositeDisposable.add(RxEventBus.instance.events
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    if (it is PlaylistSkipItem) {
                        setCurrentlyPlayingTrack()
                    }
                })
    }

    override fun onDestroyView() {
        super.onDestroyView()
        playbackCompositeDisposable.clear()
    }

    /**
     * Picks between a full stream load and a metadata-only load. For example, if the controller's
     * COLLECTION_ID equals mediaItem.collectionId and BaseActivity.tracksIds is not empty, only
     * the metadata for those ids is requested.
     */
    fun showPlaylistTracks() {
        val controller = MediaControllerCompat.getMediaController(requireActivity())
        val contentId = controller.metadata?.getString(Constants.MediaKeys.COLLECTION_ID)

        // Reuse the known track ids only when this playlist is already the active collection
        if (contentId != mediaItem.collectionId || BaseActivity.tracksIds.isEmpty()) {
            detailsPresenter.loadStreams(mediaItem, controller)
        } else {
            detailsPresenter.loadTrackMetadata(BaseActivity.tracksIds)
        }

    }

    override fun showPlaylists(data: List<PlaylistItem>) {
        // Results that arrive while the fragment is not attached are dropped.
        if (isAdded) {
            playlists.clear()

            playlists.addAll(data)
            playlistTracksFragment.showPlaylists(data)
            playlistTracksFragment.verticalGridView?.requestFocus()
            // Runs after the list is replaced so the highlight points at an item in the new data.
            setCurrentlyPlayingTrack()
        }
    }

    override fun displayPlaylistInfo(trackCount: Int, duration: Int) {
        // The duration is treated as seconds. For example, 5400 gives hour 1 and min 30, formatted
        // as " 1 hr 30min", because %2d pads each number to width 2.
        val hour = duration / 3600
        val min = duration % 3600 / 60
        val timeText = String.format("%2d hr %2dmin", hour, min)

        view!!.findViewById<TextView>(R.id.playlistDetailsInfo)?.let {
            // Only a count of exactly 1 uses the singular template; 0 and anything above 1 use the
            // plural one.
            it.text = if (trackCount == 1) {
                String.format(getString(R.string.playlist_details_info_template), trackCount, timeText)
            } else {
                String.format(getString(R.string.playlist_details_info_template_plural), trackCount, timeText)
            }
        }
    }

    override fun onTrackClick(playlist: PlaylistItem) {
        // Non-premium accounts get the upsell dialog, and its action calls launchSubscriptionPage;
        // no playback change happens.
        if (!isPremiumAccount) {
            IHeartUpsellDialog(context!!, R.style.IHeartDialog, IHeartUpsellDialog.UpsellDialogType.LOCKED_SONG, { launchSubscriptionPage() }).show()
            return
        }
        val controller = MediaControllerCompat.getMediaController(requireActivity())
        // A click whose index is past the end of the controller queue, or that comes with no
        // controller, is ignored.
        if (controller != null && playlist.index < controller.queue.size) {
            if (isTrackPlaying(playlist)) {
                pause(playlist)
            } else {
                // The queue position is assumed to equal the playlist index, so the queueId comes
                // from that slot.
                val queueId = controller.queue[playlist.index].queueId
                controller.transportControls.skipToQueueItem(queueId)
                (activity as? ContentDetailsActivity)?.report(ReportingItem(Constants.Reporting.SKIP_REPORT))
            }
        }

    }

    override fun pause(playlist: PlaylistItem) {
        val controller = MediaControllerCompat.getMediaController(requireActivity())
        controller.transportControls.pause()
        // Clears the highlight right away rather than waiting for a playback event.
        playlistTracksFragment.setCurrentPlayingTrack(null)
    }

    /**
     * Returns early when the controller is not connected, missing, or not in STATE_PLAYING. When
     * SONG_ID is present, the first matching item is highlighted, and no match clears the
     * highlight. When SONG_ID is absent, nothing changes.
     */
    private fun setCurrentlyPlayingTrack() {
        if (!isControllerConnected) {
            return
        }
        val controller = MediaControllerCompat.getMediaController(requireActivity())
        val playbackState = controller?.playbackState
        if (controller == null || playbackState == null || playbackState.state != PlaybackStateCompat.STATE_PLAYING) {
            return
        }
        val currentTrack = controller.metadata?.getString(Constants.MediaKeys.SONG_ID)

        currentTrack?.let {
            for (item in playlists) {
                if (item.songId == it) {
                    Timber.d("Set current track to track they are playing.")
                    playlistTracksFragment.setCurrentPlayingTrack(item)
                    return
                }
            }
            playlistTracksFragment.setCurrentPlayingTrack(null)
        }
    }

    override fun getTrackMetadata() {
        detailsPresenter.loadTrackMetadata(BaseActivity.tracksIds)
    }

    override fun showPlaylistIsEmptyMessage() {
        ToastMessenger.EMPTY_PLAYLIST.showMessage()
        // Shows the toast and then finishes the host activity, leaving the screen.
        requireActivity().finish()
    }

    /**
     * True only when SONG_ID matches track.songId and the state is STATE_PLAYING. A paused current
     * track gives false, so clicking it skips to it again instead of pausing.
     */
    private fun isTrackPlaying(track: PlaylistItem): Boolean {
        val controller = MediaControllerCompat.getMediaController(requireActivity())
        return controller.metadata?.getString(Constants.MediaKeys.SONG_ID).let { currentSongId ->
            currentSongId != null && currentSongId == track.songId && controller.playbackState?.state == PlaybackStateCompat.STATE_PLAYING
        }
    }

    private fun launchSubscriptionPage() {
        requireActivity().apply {
            // Ends the host activity with RESULT_OK, so the caller receives that result.
            setResult(Activity.RESULT_OK)
            finish()
        }
    }

    companion object {

        private const val TAG = "PlaylistDetailsFragment"
        private const val ARG_PLAYLIST_MEDIA_ITEM = "playlist_media_item"

        /**
         * Stores the MediaItem under ARG_PLAYLIST_MEDIA_ITEM, the key onCreate reads it back from.
         */
        fun newInstance(mediaItem: MediaItem): PlaylistDetailsFragment {
            val fragment = PlaylistDetailsFragment()
            val args = Bundle()
            args.putSerializable(ARG_PLAYLIST_MEDIA_ITEM, mediaItem)
            fragment.arguments = args
            return fragment
        }
    }
}
