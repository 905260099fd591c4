package com.jalsalin.tv.search

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import android.os.Bundle
import androidx.leanback.app.RowsSupportFragment
import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.HeaderItem
import androidx.leanback.widget.ListRow
import androidx.leanback.widget.ListRowPresenter
import android.support.v4.media.session.MediaControllerCompat
import android.view.View
import com.jalsalin.tv.R
import com.jalsalin.tv.interfaces.RowUpdateNotifier
import com.jalsalin.tv.listeners.CardItemViewClickListener
import com.jalsalin.tv.media.ControllerConnectedListener
import com.jalsalin.tv.models.MediaItem
import com.jalsalin.tv.playback.IHeartPlayer
import com.jalsalin.tv.ui.card.CardPresenter
import com.jalsalin.tv.utils.Helpers

/**
 * Shows recent searches when any are stored, otherwise the trending row; highlights the item that
 * is playing now.
 */
class DefaultSearchFragment : RowsSupportFragment(), ControllerConnectedListener, RowUpdateNotifier {

    private val rowsAdapter = ArrayObjectAdapter(ListRowPresenter())
    var trendingResults = emptyList<MediaItem>()
    /**
     * Created on first use so the fragment is attached before ViewModelProviders looks it up.
     */
    private val model: SearchViewModel by lazy {
        ViewModelProviders.of(this).get(SearchViewModel::class.java)
    }

    /**
     * Throws if the hosting activity does not implement IHeartPlayer, so call it only while
     * attached to such an activity.
     */
    private val iHeartPlayer: IHeartPlayer
        get() = activity as? IHeartPlayer ?: throw IllegalStateException()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Wires clicks before observing, though this returns early when no media controller is
        // connected yet.
        setupClickListeners()
        model.loadRecentSearches().observe(viewLifecycleOwner, Observer { searches ->
            if (searches.isNullOrEmpty()) {
                showTrendingResults()
            } else {
                showRecentSearches(searches)
            }
        })
    }

    /**
     * Runs when the controller connects later than view creation, handing it to an existing card
     * click listener or creating the listener if there is none yet.
     */
    override fun onControllerConnected() {
        val mediaController =
            MediaControllerCompat.getMediaController(requireActivity())
        if (mediaController != null) {
            // Only a CardItemViewClickListener gets the controller; with no listener yet, one is
            // created, and any other listener is left untouched.
            with (onItemViewClickedListener) {
                if (this is CardItemViewClickListener) {
                    setMediaController(mediaController)
                } else if (this == null) {
                    setupClickListeners()
                }
            }
        }
    }

    //----------------------------------------------------------------------
    // region RowUpdateNotifier methods
    //----------------------------------------------------------------------

    /** Updates the Station UI with the current playing status. */
    override fun updateContentRows() {
        val currentMedia = iHeartPlayer.currentPlayingItem
        // Passing a null id when nothing plays lets the helper clear the active state across all
        // rows.
        Helpers.updateActiveId(currentMedia?.id, true, rowsAdapter)
    }

    //----------------------------------------------------------------------
    // endregion RowUpdateNotifier methods
    //----------------------------------------------------------------------

    //----------------------------------------------------------------------
    // region UI update methods
    //----------------------------------------------------------------------

    /**
     * Sets up the [onItemViewClickedListener] for this fragment's adapter.
     */
    fun setupClickListeners() {
        val activity = activity ?: return
        val mediaController =
            MediaControllerCompat.getMediaController(
                activity
            ) ?: return
        onItemViewClickedListener =
            CardItemViewClickListener(iHeartPlayer, rowsAdapter, mediaController)
    }

    /**
     * Sets the [rowsAdapter] with an [ListRow] containing an [ArrayObjectAdapter] as its
     * adapter. The [ListRow]'s adapter will contain [searches].
     *
     * @param searches A List of recent searched [MediaItem]s to show in the UI.
     */
    private fun showRecentSearches(
        searches: List<MediaItem>
    ) {
        val cardPresenter = CardPresenter(requireContext())
        val searchesAdapter = ArrayObjectAdapter(cardPresenter)

        // If one of the recent searches is the current media playing, set it as active.
        val activeId = iHeartPlayer.currentPlayingItem?.id
        // Items are marked active in place, so the caller's objects are changed too.
        for (search in searches) {
            if (search.id == activeId) search.active = true
            searchesAdapter.add(search)
        }

        // This row reuses the trending id, so both rows share header id 0.
        val searchesHeader = HeaderItem(ID_TRENDING, getString(R.string.recent))
        // Clears first so each emission of recent searches leaves a single row.
        rowsAdapter.clear()
        rowsAdapter.add(ListRow(searchesHeader, searchesAdapter))

        adapter = rowsAdapter
    }

    /**
     * Sets the [rowsAdapter] with a [HeaderItem], a [ListRow] containing an
     * [ArrayObjectAdapter] as its adapter. The [ListRow]'s adapter will contain
     * [trendingResults].
     */
    private fun showTrendingResults() {
        // With no trending results loaded, the current rows stay as they are.
        if (trendingResults.isEmpty()) return
        // Clears first so repeated calls leave a single trending row.
        rowsAdapter.clear()
        val cardPresenter = CardPresenter(requireContext())
        val trendingAdapter = ArrayObjectAdapter(cardPresenter)

        val activeId = iHeartPlayer.currentPlayingItem?.id
        for (result in trendingResults) {
            if (result.id == activeId) result.active = true
            trendingAdapter.add(result)
        }

        val trendingHeader =
            HeaderItem(ID_TRENDING, getString(R.string.what_others_searched_for))
        rowsAdapter.add(ListRow(trendingHeader, trendingAdapter))

        adapter = rowsAdapter
    }
    //----------------------------------------------------------------------
    // endregion UI update methods
    //----------------------------------------------------------------------

    companion object {

        private val ID_TRENDING = 0L
    }
}
