/*
 * Hosts the playlist's tracks as a single Leanback row and drives which one PlaylistItemPresenter
 * marks as playing. Clicks go to the parent fragment as a PlaylistDetailView, while the activity,
 * cast to IHeartPlayer, gives the starting scroll position. Media keys toggle the playing mark
 * through lastPlayedTrack, and they can wrap fast-forward from the last track to the start of the
 * media queue. Each change to playingTrack is followed by notifyDataSetChanged so the cards
 * rebind.
 */
package com.jalsalin.tv.fragments.playlists

import android.os.Bundle
import androidx.leanback.app.RowsSupportFragment
import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.HeaderItem
import androidx.leanback.widget.ListRow
import androidx.leanback.widget.OnItemViewClickedListener
import androidx.leanback.widget.Presenter
import androidx.leanback.widget.Row
import androidx.leanback.widget.RowPresenter
import android.support.v4.media.session.MediaControllerCompat
import android.view.KeyEvent
import android.view.View
import com.jalsalin.tv.interfaces.KeyEventListener
import com.jalsalin.tv.isPremiumAccount
import com.jalsalin.tv.models.PlaylistItem
import com.jalsalin.tv.playback.IHeartPlayer
import com.jalsalin.tv.presenters.interfaces.PlaylistDetailView
import com.jalsalin.tv.presenters.interfaces.PlaylistListView
import com.jalsalin.tv.ui.card.InitialPositionRowPresenter
import com.jalsalin.tv.utils.dpToPx
import com.jalsalin.tv.utils.notifyDataSetChanged
import io.reactivex.disposables.CompositeDisposable

class PlaylistListFragment: RowsSupportFragment(), KeyEventListener, PlaylistListView {
    private val playlists: MutableList<PlaylistItem> = mutableListOf()
    private val playlistPresenter = PlaylistItemPresenter()
    private val disposables: CompositeDisposable = CompositeDisposable()
    /**
     * Most recent non-null track passed to setCurrentPlayingTrack; it stays unset until the first
     * one, which is why onKeyDown checks isInitialized.
     */
    private lateinit var lastPlayedTrack: PlaylistItem
    /**
     * The cast runs on every access, so an activity that is not an IHeartPlayer throws
     * ClassCastException here.
     */
    private val iHeartPlayer: IHeartPlayer
        get() = activity as IHeartPlayer

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        onItemViewClickedListener = object : OnItemViewClickedListener {
            override fun onItemClicked(itemViewHolder: Presenter.ViewHolder?,
                                       item: Any?,
                                       rowViewHolder: RowPresenter.ViewHolder?,
                                       row: Row?) {
                when (item) {
                    is PlaylistItem -> (parentFragment as? PlaylistDetailView)?.onTrackClick(item)
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        disposables.clear()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val context = requireActivity()
        // The converted 18dp is added on top of the grid's existing left padding, and the other
        // three sides are kept as they are.
        val extraMarginLeft = context.dpToPx(18F)
        val paddingLeft: Int = verticalGridView.paddingLeft
        val paddingRight: Int = verticalGridView.paddingRight
        val paddingTop: Int = verticalGridView.paddingTop
        val paddingBottom: Int = verticalGridView.paddingBottom
        verticalGridView.setPadding(
                paddingLeft + extraMarginLeft,
                paddingTop,
                paddingRight,
                paddingBottom)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        when(keyCode) {
            KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE -> {
                // Toggles the mark: with no playing track it restores the last played one, and
                // otherwise it clears it. Before any track has played, pressing the key leaves it
                // null.
                if (playlistPresenter.playingTrack == null && ::lastPlayedTrack.isInitialized) {
                    playlistPresenter.playingTrack = lastPlayedTrack
                } else {
                    playlistPresenter.playingTrack = null
                }
                // Rebinding makes every card re-run setPlayerDrawable with the new playingTrack.
                adapter.notifyDataSetChanged()
            }
            // Only applies on the last track: with 5 tracks, index 4 matches size - 1 = 4. A null
            // playingTrack makes the left side null, so it never matches.
            KeyEvent.KEYCODE_MEDIA_FAST_FORWARD -> if (playlistPresenter.playingTrack?.index == playlists.size - 1) {
                // Non-premium accounts fall through to return false, leaving the key unconsumed.
                if (isPremiumAccount()) {
                    MediaControllerCompat.getMediaController(requireActivity())?.let { mediaController ->
                        mediaController.transportControls?.let {
                            // Jumps to the first queue entry, wrapping playback back to the start.
                            val queueItem = mediaController.queue[0]
                            it.skipToQueueItem(queueItem.queueId)
                        }
                    }
                    return true
                }
            }
        }
        // Every other key, and any fast-forward not handled above, reports as not consumed.
        return false
    }

    fun setCurrentPlayingTrack(track: PlaylistItem?) {
        // A null track clears the mark but keeps lastPlayedTrack, so play/pause can bring it back
        // later.
        track?.let {
            lastPlayedTrack = it
        }
        playlistPresenter.playingTrack = track
        adapter.notifyDataSetChanged()
    }

    /**
     * The parameter shadows the field, so the forEach below and the position lookup use the list
     * passed in, not this.playlists.
     */
    override fun showPlaylists(playlists: List<PlaylistItem>) {
        val initialPosition = getCurrentlyPlayingPosition(playlists)
        this.playlists.clear()
        this.playlists.addAll(playlists)
        val headerItem = HeaderItem(1, null)
        val listAdapter = ArrayObjectAdapter(playlistPresenter)
        playlists.forEach {
            listAdapter.add(it)
        }
        // The row presenter gets the playing track's index, so the row opens scrolled to it. The
        // whole adapter is replaced each call rather than updated.
        val rowsAdapter = ArrayObjectAdapter(InitialPositionRowPresenter(initialPosition))
        rowsAdapter.add(
                ListRow(headerItem, listAdapter)
        )
        adapter = rowsAdapter
    }

    /**
     * Returns 0 when nothing is playing, when the playing song id is empty, or when no track
     * matches, since indexOfFirst's -1 is coerced to 0. A match at the fourth track gives 3.
     */
    private fun getCurrentlyPlayingPosition(playlists: List<PlaylistItem>): Int {
        return iHeartPlayer.currentPlayingItem?.let {
            when {
                it.songId.isEmpty() -> 0
                else -> playlists.indexOfFirst { track -> it.songId == track.songId }.coerceAtLeast(0)
            }
        } ?: 0
    }
}
