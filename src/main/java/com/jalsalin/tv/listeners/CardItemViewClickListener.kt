/*
 * Handles clicks on Leanback cards. A MediaItem click passes a premium check and then opens
 * details, opens the fullscreen player or starts playback through iHeartPlayer, depending on its
 * type, its isActive flag and the controller's current metadata. An ExploreItem click goes to
 * expandClickListener. After a playback succeeds, updateActiveItem walks every row of rowsAdapter
 * and moves the isActive highlight to the played item. The controller may be null until
 * setMediaController supplies one, and onItemClicked receives every clicked item, even those that
 * handleClick stops early.
 */
package com.jalsalin.tv.listeners

import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.ListRow
import androidx.leanback.widget.OnItemViewClickedListener
import androidx.leanback.widget.Presenter
import androidx.leanback.widget.Row
import androidx.leanback.widget.RowPresenter
import androidx.fragment.app.FragmentActivity
import android.support.v4.media.session.MediaControllerCompat
import com.jalsalin.tv.fullscreenplayer.FullscreenOpener
import com.jalsalin.tv.metadata.ContentType
import com.jalsalin.tv.models.ExploreItem
import com.jalsalin.tv.models.MediaItem
import com.jalsalin.tv.playback.IHeartPlayer
import com.jalsalin.tv.utils.Helpers
import com.jalsalin.tv.utils.RecentlyPlayedCache
import com.jalsalin.tv.utils.ToastMessenger
import timber.log.Timber

class CardItemViewClickListener(val iHeartPlayer: IHeartPlayer,
                                private val rowsAdapter: ArrayObjectAdapter,
                                private var controller: MediaControllerCompat?,
                                private val expandClickListener: (ExploreItem) -> Unit = {},
                                private val onItemClicked: (Any) -> Unit = {}): OnItemViewClickedListener {

    override fun onItemClicked(pvh: Presenter.ViewHolder, item: Any, rpvh: RowPresenter.ViewHolder, row: Row) {
        when(item) {
            is MediaItem -> handleClick(item)
            is ExploreItem -> handleClick(item)
            else -> Timber.w("Cannot handle item click for $item")
        }
        // This runs after either handleClick returns, including its early returns, and also for
        // item types that are only logged.
        onItemClicked.invoke(item)
    }

    // Replaces the controller whose metadata handleClick reads to recognise the item that is
    // already loaded.
    fun setMediaController(controller: MediaControllerCompat) {
        this.controller = controller
    }

    private fun handleClick(item: MediaItem) {
        // If Helpers.isSongButNotPremiumUser is true for this songId, the user sees a FREE_SONGS
        // toast and no playback or navigation happens.
        if (Helpers.isSongButNotPremiumUser(item.songId)) {
            ToastMessenger.FREE_SONGS.showMessage()
            return
        }

        val description = controller?.metadata?.description
        // When the controller's metadata already carries this item's id and the item is a podcast
        // or playlist, the details screen opens instead of restarting playback; with a null
        // controller this check is skipped.
        if (description != null && description.mediaId == item.id && (item.type == ContentType.PODCAST || item.type == ContentType.PLAYLIST)) {
            iHeartPlayer.showDetails(item)
            return
        }

        // An item that is already active is not played again: podcasts and playlists show details,
        // and other types open the fullscreen player only if iHeartPlayer is a FragmentActivity
        // that also implements FullscreenOpener.
        if (item.isActive) {
            if (item.type != ContentType.PODCAST && item.type != ContentType.PLAYLIST) {
                //In case of a viable FullscreenPlayer, we open the playscreen.
                if (iHeartPlayer is FragmentActivity) (iHeartPlayer as? FullscreenOpener)?.openFullscreenPlayer(iHeartPlayer, FullscreenOpener.IMMEDIATE)
                else return
            } else {
                iHeartPlayer.showDetails(item)
            }
        } else {
            // The callback's Boolean becomes the item's isActive flag; only on true are the
            // highlights moved, details shown for a podcast or playlist, and the item saved to
            // RecentlyPlayedCache on a separate thread.
            iHeartPlayer.play(item, {
                item.isActive = it
                if (it) {
                    updateActiveItem(item)
                    if (item.type == ContentType.PODCAST || item.type == ContentType.PLAYLIST) {
                        iHeartPlayer.showDetails(item)
                    }

                    Thread({ RecentlyPlayedCache.save(item) }).start()
                }
            })
        }
    }

    private fun handleClick(item: ExploreItem) {
        expandClickListener.invoke(item)
    }

    // Expects every row in rowsAdapter to be a ListRow and skips entries that are not MediaItems.
    // Example: if a row holds A, which is active, and B, and B is played, A is cleared and B is
    // set, and each change notifies only its own position.
    internal fun updateActiveItem(activeItem: MediaItem) {
        val rows = rowsAdapter.unmodifiableList<ListRow>()
        for ((rowIndex, row) in rows.withIndex()) {
            val size = row.adapter.size()
            for (itemIndex in 0 until size) {
                val adapterItem = row.adapter.get(itemIndex) as? MediaItem ?: continue

                // Clearing uses MediaItem.isMediaIdEqual, but setting uses plain id equality, so
                // an item matches for setting only when its id equals activeItem.id exactly.
                if (adapterItem.isActive && !MediaItem.isMediaIdEqual(adapterItem.id, activeItem.id)) {
                    adapterItem.isActive = false

                    (rowsAdapter.get(rowIndex) as? ListRow)?.adapter?.let {
                        (it as? ArrayObjectAdapter)?.notifyArrayItemRangeChanged(itemIndex, 1)
                    }
                } else if (activeItem.id == adapterItem.id) {
                    // Only this one position is notified, so the presenter redraws the card
                    // without the whole row being rebound.
                    adapterItem.isActive = true

                    (rowsAdapter.get(rowIndex) as? ListRow)?.adapter?.let {
                        (it as? ArrayObjectAdapter)?.notifyArrayItemRangeChanged(itemIndex, 1)
                    }
                }
            }
        }
    }
}
