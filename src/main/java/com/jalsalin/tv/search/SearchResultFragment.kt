/*
 * Shows a SearchResult as a vertical stack of Leanback rows: a best-match row, then artists, live
 * stations, podcasts, tracks and playlists, each row added only when its list is non-empty.
 * searchResult must be assigned before showResults runs; onViewCreated calls it, and if the field
 * is unset it only logs a warning. Every card whose id equals the host player's current item is
 * marked active when built, and onResume and updateContentRows refresh that flag through
 * Helpers.updateActiveId. The host activity must implement IHeartPlayer. Card clicks go through a
 * CardItemViewClickListener that also saves clicked MediaItems to RecentSearches.
 */
package com.jalsalin.tv.search

import androidx.lifecycle.LifecycleObserver
import android.os.Bundle
import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.HeaderItem
import androidx.leanback.widget.ListRow
import androidx.leanback.widget.ListRowPresenter
import android.support.v4.media.session.MediaControllerCompat
import android.view.View
import com.jalsalin.tv.R
import com.jalsalin.tv.fragments.BaseRowsFragment
import com.jalsalin.tv.interfaces.RowUpdateNotifier
import com.jalsalin.tv.listeners.CardItemViewClickListener
import com.jalsalin.tv.models.MediaItem
import com.jalsalin.tv.playback.IHeartPlayer
import com.jalsalin.tv.ui.card.CardPresenter
import com.jalsalin.tv.utils.Helpers
import timber.log.Timber

class SearchResultFragment : BaseRowsFragment(), RowUpdateNotifier {

    /**
     * Must be assigned before onViewCreated or a direct showResults call; otherwise no rows are
     * built.
     */
    lateinit var searchResult: SearchResult
    private val rowsAdapter = ArrayObjectAdapter(ListRowPresenter().apply {
        // Remove the dark shadow so that images/ text are not blended with it
        shadowEnabled = false
    })
    /**
     * Running header id, reset to 0 on each showResults call and advanced once per added row. For
     * example, a best match plus artists and tracks gives headers 0, 1 and 2.
     */
    private var headerId: Long = 0

    /**
     * Read from the host activity on each access; throws IllegalStateException when the activity
     * is null or does not implement IHeartPlayer.
     */
    private val iHeartPlayer: IHeartPlayer
        get() = activity as? IHeartPlayer ?: throw IllegalStateException()

    /**
     * An observer with no callbacks, so nothing is bound to this fragment's lifecycle.
     */
    override fun getPresenter(): LifecycleObserver = object : LifecycleObserver {}

    override fun getFragmentTag(): String = SearchResultFragment::class.java.simpleName

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        showResults()
    }

    override fun onResume() {
        super.onResume()
        // Skips the refresh until rows exist, for instance when searchResult was never set.
        if (rowsAdapter.size() > 0) {
            iHeartPlayer.currentPlayingItem?.let { Helpers.updateActiveId(it.id, true, rowsAdapter) }
        }
    }

    // region Display Content
    fun showResults() {
        if (!::searchResult.isInitialized) {
            Timber.w("Search results have not been set yet.")
            return
        }
        // clear any existing items in the list
        rowsAdapter.clear()
        // Cleared together with the rows so header ids start again from 0.
        headerId = 0L

        // add top card
        showBestMatchRow(searchResult)

        // show artist radio content
        showArtistRadioRow(searchResult.results.artists)

        // show profile and live radio content
        showLiveRadioRow(searchResult.results.stations)

        // show podcast content
        showPodcastRadioRow(searchResult.results.podcasts)

        // show track content
        showTracksRow(searchResult.results.tracks)

        // show playlist content
        showPlaylistRadioRow(searchResult.results.playlists)
        // The adapter is assigned only after every row has been added.
        adapter = rowsAdapter
        setupOnItemViewClickedListener()
    }

    override fun updateContentRows() {
        Helpers.updateActiveId(iHeartPlayer.currentPlayingItem?.id, true, rowsAdapter)
    }

    private fun setupOnItemViewClickedListener() {
        // Keeps an existing listener across repeated showResults calls. If the activity has no
        // media controller yet, no listener is set, and a later showResults call tries again.
        if (onItemViewClickedListener !is CardItemViewClickListener) {
            // get media controller for user interaction
            MediaControllerCompat.getMediaController(requireActivity())?.let { controller ->
                onItemViewClickedListener = CardItemViewClickListener(iHeartPlayer, rowsAdapter,
                        controller,
                        onItemClicked = {
                            if (it is MediaItem) {
                                // Only MediaItem clicks are recorded as recent searches.
                                RecentSearches.save(it)
                            }
                        })
            }
        }
    }

    private fun showBestMatchRow(searchResult: SearchResult) {
        // The row, holding one card, is added only when SearchHelper.bestMatch returns non-null.
        SearchHelper.bestMatch(searchResult)?.let { item ->
            val cardPresenter = CardPresenter(requireContext())
            val itemRowAdapter = ArrayObjectAdapter(cardPresenter)
            itemRowAdapter.add(item)
            // Post-increment: this header takes the current id and the counter moves to the next
            // one.
            val header = HeaderItem((headerId++), getString(R.string.our_best_match))
            rowsAdapter.add(ListRow(header, itemRowAdapter))
        }
    }

    private fun showLiveRadioRow(stations: List<Station>) {
        if (stations.isEmpty()) {
            return
        }

        val cardPresenter = CardPresenter(requireContext())
        val itemRowAdapter = ArrayObjectAdapter(cardPresenter)
        // Each station becomes a MediaItem, with the station image as backup image when present.
        // isActive is only ever set to true here, so a card whose id does not match keeps its
        // default.
        stations.map { station ->
            station.toMediaItem().apply {
                station.imageUrl?.let { setBackupImgUrl(it) }

                if (iHeartPlayer.currentPlayingItem?.id == id) {
                    isActive = true
                }
            }
        }.forEach { itemRowAdapter.add(it) }

        val header = HeaderItem((headerId++), getString(R.string.live_radio_header))
        rowsAdapter.add(ListRow(header, itemRowAdapter))
    }

    private fun showArtistRadioRow(artists: List<Artist>) {
        if (artists.isEmpty()) {
            return
        }

        val cardPresenter = CardPresenter(requireContext())
        val itemRowAdapter = ArrayObjectAdapter(cardPresenter)
        // Same build as the station row, using the artist image as backup.
        artists.map { artist ->
            artist.toMediaItem().apply {
                artist.image?.let { setBackupImgUrl(it) }

                if (iHeartPlayer.currentPlayingItem?.id == id) {
                    isActive = true
                }
            }
        }.forEach { itemRowAdapter.add(it) }
        val header = HeaderItem((headerId++), getString(R.string.artist_radio_header))
        rowsAdapter.add(ListRow(header, itemRowAdapter))
    }

    private fun showPlaylistRadioRow(playlists: List<Playlists>) {
        if (playlists.isEmpty()) {
            return
        }

        val cardPresenter = CardPresenter(requireContext())
        val itemRowAdapter = ArrayObjectAdapter(cardPresenter)
        // Playlists and the rows below set no backup image, only the active flag.
        playlists.map { playlist ->
            playlist.toMediaItem().apply {

                if (iHeartPlayer.currentPlayingItem?.id == id) {
                    isActive = true
                }
            }
        }.forEach { itemRowAdapter.add(it) }

        val header = HeaderItem((headerId++), getString(R.string.playlist_radio_header))
        rowsAdapter.add(ListRow(header, itemRowAdapter))
    }

    private fun showPodcastRadioRow(podcasts: List<Podcast>) {
        if (podcasts.isEmpty()) {
            return
        }

        val cardPresenter = CardPresenter(requireContext())
        val itemRowAdapter = ArrayObjectAdapter(cardPresenter)
        // Podcast row, placed between live radio and tracks in the order set by showResults.
        podcasts.map { podcast ->
            podcast.toMediaItem().apply {
                if (iHeartPlayer.currentPlayingItem?.id == id) {
                    isActive = true
                }
            }
        }.forEach { itemRowAdapter.add(it) }

        val header = HeaderItem((headerId++), getString(R.string.podcast_radio_header))
        rowsAdapter.add(ListRow(header, itemRowAdapter))
    }

    private fun showTracksRow(tracks: List<Track>) {
        if (tracks.isEmpty()) {
            return
        }

        val cardPresenter = CardPresenter(requireContext())
        val itemRowAdapter = ArrayObjectAdapter(cardPresenter)
        // Track row, shown under the songs header.
        tracks.map { track ->
            track.toMediaItem().apply {
                if (iHeartPlayer.currentPlayingItem?.id == id) {
                    isActive = true
                }
            }
        }.forEach { itemRowAdapter.add(it) }

        val header = HeaderItem((headerId++), getString(R.string.songs_radio_header))
        rowsAdapter.add(ListRow(header, itemRowAdapter))
    }
    // endregion
}
