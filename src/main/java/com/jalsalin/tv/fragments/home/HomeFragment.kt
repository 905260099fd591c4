/*
 * Shows the home screen as a stack of Leanback rows built from the content list held by the
 * activity-scoped view model. The observer set up in onViewCreated hands each content list to
 * onDataLoaded, which rebuilds every row and adapter. Item clicks are wired only once a media
 * controller exists, either at the end of a load or later in onControllerConnected. The active
 * state of cards is kept in step with playback through Helpers.updateActiveId on resume, on
 * carousel clicks and on now-playing updates. The host activity must implement IHeartPlayer,
 * because the cast throws otherwise, and it may also implement ErrorHandler.
 */
package com.jalsalin.tv.fragments.home

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import android.os.Bundle
import android.os.Handler
import androidx.leanback.app.RowsSupportFragment
import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.HeaderItem
import androidx.leanback.widget.ListRow
import androidx.leanback.widget.ListRowPresenter
import androidx.leanback.widget.OnItemViewSelectedListener
import android.support.v4.media.session.MediaControllerCompat
import android.view.KeyEvent
import android.view.View

import com.jalsalin.tv.R
import com.jalsalin.tv.activities.MainViewModel
import com.jalsalin.tv.customui.CtaButton
import com.jalsalin.tv.interfaces.ErrorHandler
import com.jalsalin.tv.listeners.CardItemViewClickListener
import com.jalsalin.tv.metadata.ContentType
import com.jalsalin.tv.models.CarouselRow
import com.jalsalin.tv.models.ContentRow
import com.jalsalin.tv.models.ExploreItem
import com.jalsalin.tv.models.FamilyRow
import com.jalsalin.tv.models.MediaItem
import com.jalsalin.tv.models.interfaces.RowItem
import com.jalsalin.tv.playback.IHeartPlayer
import com.jalsalin.tv.presenters.interfaces.HomeView
import com.jalsalin.tv.ui.card.CardPresenter
import com.jalsalin.tv.ui.card.RecentlyPlayedPresenter
import com.jalsalin.tv.utils.Constants
import com.jalsalin.tv.utils.Helpers

import timber.log.Timber

class HomeFragment : RowsSupportFragment(), HomeView {

    /**
     * Scoped to the activity, so this fragment shares the same MainViewModel with it; reading it
     * while detached throws IllegalStateException.
     */
    private val model by lazy {
        activity?.let {
            ViewModelProviders.of(it).get(MainViewModel::class.java)
        } ?: throw IllegalStateException()
    }

    private var myLibraryRowId: Int = 0
    /**
     * Replaced only when a load finds the library header at myLibraryRowId; otherwise it keeps the
     * items from an earlier load.
     */
    private var myLibraryDataList: List<RowItem> = arrayListOf()
    /**
     * Header id of the "for you" row, not its adapter position, and -1 until such a row loads. For
     * carousel, library, for you, the ids are 0 and 1 but the "for you" row sits at position 2.
     */
    private var headerPosition = -1

    /**
     * Created in onDataLoaded; updateContentRows, updateNowPlayingItem and onControllerConnected
     * check isInitialized before using it.
     */
    private lateinit var rowsAdapter: ArrayObjectAdapter

    private lateinit var listRowPresenter: ListRowPresenter

    /**
     * Built once and reused across reloads, so the key handling in onKeyDown always reaches the
     * same presenter instance that the carousel rows use.
     */
    private val ctaPresenter by lazy {
        CarouselPresenter(this::onCtaClick, iHeartPlayer)
    }

    /**
     * Cast again on each read; an activity that isn't an IHeartPlayer throws ClassCastException
     * here.
     */
    private val iHeartPlayer: IHeartPlayer
        get() = activity as IHeartPlayer

    override fun onResume() {
        super.onResume()
        // Rebinds the rows when the screen returns, so the playing state reflects what changed
        // while away.
        updateContentRows()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Keeps up to six row views cached instead of rebinding them while scrolling.
        verticalGridView.setItemViewCacheSize(6)
        verticalGridView.windowAlignmentOffsetPercent = 25f
        setOnItemViewSelectedListener(OnItemViewSelectedListener { _, _, _, row ->
            // Rows with a header are aligned further down the screen
            if (row.headerItem != null) {
                verticalGridView.windowAlignmentOffsetPercent = 55f
            } else {
                verticalGridView.windowAlignmentOffsetPercent = 25f
            }
        })

        // The observer is bound to the fragment's own lifecycle; a null content value is treated
        // as a load failure.
        model.content.observe(this, Observer {
            it?.let(::onDataLoaded) ?: showError()
        })
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // The carousel presenter gets the key first; returning false leaves the event to the
        // caller.
        if (ctaPresenter.onKeyDown(keyCode, event)) { return true }
        return false
    }

    override fun onControllerConnected() {
        // The controller may not exist yet when data loads. This attaches it to a listener that
        // was already created, or creates the listener when the rows loaded without one.
        MediaControllerCompat.getMediaController(requireActivity())?.let {
            val onItemClick = onItemViewClickedListener
            if (onItemClick is CardItemViewClickListener) {
                onItemClick.setMediaController(it)
            } else if (this::rowsAdapter.isInitialized) {
                setupEventListener()
            }
        }
    }

    override fun onDataLoaded(dataLists: List<ContentRow>) {
        listRowPresenter = ListRowPresenter()
        listRowPresenter.shadowEnabled = false
        // Every load replaces the presenter and adapter outright, so nothing from the previous
        // rows survives.
        rowsAdapter = ArrayObjectAdapter(listRowPresenter)

        val cardPresenter = CardPresenter(requireContext())

        // When a carousel is the first row, the library row is expected at index 1, otherwise at
        // index 0; each load sets it again.
        myLibraryRowId = if (dataLists.isNotEmpty() && dataLists[0] is CarouselRow) 1 else 0
        if (dataLists.size > myLibraryRowId &&
                dataLists[myLibraryRowId].headerNameRes == R.string.cat_my_library) {
            myLibraryDataList = dataLists[myLibraryRowId].items.toMutableList()
        }

        // Used below to mark the card of the currently playing media as active.
        val currentItemId = Helpers.getCurrentMetadataMediaId(requireActivity())

        // Counts header ids only; carousel rows get no header and don't advance it.
        var index = 0L
        dataLists.forEach {
            if (it is CarouselRow) {
                val listRowAdapter = ArrayObjectAdapter(ctaPresenter)
                // The whole item list goes in as a single entry, so the carousel presenter binds
                // one object holding all items.
                listRowAdapter.add(it.items)
                rowsAdapter.add(ListRow(null, listRowAdapter))
            } else if (it is FamilyRow) {
                // Family rows get a header with a null name, which still moves the row lower via
                // the selection listener.
                val adapter = ArrayObjectAdapter(FamilyPromotionPresenter())
                adapter.addAll(0, it.items)
                val header = HeaderItem(index++, null)
                val listRow = ListRow(header, adapter)
                rowsAdapter.add(listRow)
            } else if (it.headerNameRes == R.string.cat_recently_played) {
                val adapter = ArrayObjectAdapter(RecentlyPlayedPresenter())
                adapter.addAll(0, it.items)
                val header = HeaderItem(index++, getString(it.headerNameRes))
                val listRow = ListRow(header, adapter)
                rowsAdapter.add(listRow)
            } else {
                val adapter = ArrayObjectAdapter(cardPresenter)
                it.items.forEach {
                    // Only MediaItem cards have their active flag reset on each load; other items
                    // are added unchanged.
                    if (it is MediaItem) {
                        if (MediaItem.isMediaIdEqual(currentItemId, it.id)) {
                            it.active = true
                            Timber.d("${it.title} is currently playing and should be active")
                        } else {
                            it.active = false
                        }
                    }
                    adapter.add(it)
                }
                if (it.headerNameRes == R.string.cat_for_you) {
                    // Read before the increment, so it holds this row's own header id.
                    headerPosition = index.toInt()
                }
                val header = HeaderItem(index++, getString(it.headerNameRes))
                val listRow = ListRow(header, adapter)
                rowsAdapter.add(listRow)
            }
        }
        // Assigning the adapter swaps every row on screen at once.
        adapter = rowsAdapter

        // Clearing first forces setupEventListener to build a listener bound to the new
        // rowsAdapter; with no controller yet, it stays null until onControllerConnected.
        onItemViewClickedListener = null
        setupEventListener()
    }

    override fun updateContentRows() {
        if (this::rowsAdapter.isInitialized && rowsAdapter.size() > 0) {
            // Rebinds only the last row, e.g. position 4 of 5 rows.
            rowsAdapter.notifyArrayItemRangeChanged(rowsAdapter.size() - 1, 1)

            // Then marks the card of the playing item as active across the rows.
            iHeartPlayer.currentPlayingItem?.let { Helpers.updateActiveId(it.id, true, rowsAdapter) }
        }
    }

    override fun showError() {
        // If the activity isn't an ErrorHandler, no error is shown. Retry reloads content and
        // hides the message; the other action closes the activity.
        val handler = activity as? ErrorHandler
        if (handler != null) {
            handler.showErrorMessage(R.string.connection_error_message, {
                model.loadContent()
                it.hide()
            }, {
                this@HomeFragment.activity?.finish()
            })
        }
    }

    override fun onExploreItemClicked(item: ExploreItem) {
        // Runs 250 ms later; the isAdded check stops it if the fragment was detached in the
        // meantime.
        Handler().postDelayed({
            if (!isAdded) return@postDelayed
            // Picks the row where the search starts; artists, stations and any other entry start
            // at the "for you" row.
            val header = when (item.exploreStringRes) {
                R.string.explore_playlists -> {
                    R.string.cat_activities
                }
                R.string.explore_podcasts -> {
                    R.string.cat_trending
                }
                else -> {
                    R.string.cat_for_you
                }
            }

            // Iterate through each row
            var foundRow = 0
            var foundItem = -1
            var rowMatched = false
            run search@{
                // Rows before the first row whose header name matches are skipped. Once that row
                // is scanned, rowMatched makes every later row scanned too. The first item of the
                // wanted type ends the search, so foundRow is an adapter position and foundItem is
                // an index within that row.
                rowsAdapter.unmodifiableList<ListRow>().forEachIndexed { index, row ->
                    // Search the matching row and every row after it
                    if (getString(header) == row.headerItem?.name || rowMatched) {

                        // Iterate through each item in the row
                        val size = row.adapter.size()
                        for (i in 0 until size) {
                            val mediaItem = row.adapter.get(i) as? MediaItem

                            if (mediaItem != null) {
                                // Explore entries without a branch here never match and end in the
                                // fallback.
                                when (item.exploreStringRes) {
                                    R.string.explore_playlists -> {
                                        if (mediaItem.type == ContentType.PLAYLIST) {
                                            foundItem = i
                                        }
                                    }
                                    R.string.explore_podcasts -> {
                                        if (mediaItem.type == ContentType.PODCAST) {
                                            foundItem = i
                                        }
                                    }
                                    R.string.explore_artists -> {
                                        if (mediaItem.type == ContentType.ARTIST) {
                                            foundItem = i
                                        }
                                    }
                                    R.string.explore_stations -> {
                                        if (mediaItem.type == ContentType.LIVE) {
                                            foundItem = i
                                        }
                                    }
                                }
                            }
                            if (foundItem != -1) {
                                foundRow = index
                                return@search
                            }
                        }
                        rowMatched = true
                    }
                }
                // Nothing matched, fall back to the first item of the first row
                foundRow = 0
                foundItem = 0
            }
            verticalGridView.requestFocus()
            Timber.d("Scrolling to row $foundRow and item $foundItem")
            // Moves to the row without animation and selects the item inside it once its view
            // holder is ready.
            setSelectedPosition(foundRow, false, ListRowPresenter.SelectItemViewHolderTask(foundItem))
        }, 250)
    }

    fun updateNowPlayingItem(id: String?) {
        // Does nothing before the first load.
        if (this::rowsAdapter.isInitialized) {
            Helpers.updateActiveId(id, true, rowsAdapter)
        }
    }

    private fun onCtaClick(button: CtaButton, item: MediaItem) {
        var mediaId: String? = null
        // With no controller, nothing happens, not even the button toggle.
        MediaControllerCompat.getMediaController(requireActivity())?.let { controller ->
            controller.metadata?.let { metadata ->
                mediaId = metadata.getString(Constants.MediaKeys.MEDIA_ID)
            }

            // Check current playing
            button.toggle()
            // The button is toggled first, so this reads the new state.
            val isPlaying = button.isPlayingNow()

            // Update models
            item.active = isPlaying

            // Start playing
            if (isPlaying) {
                // The same media resumes; different media starts from this item.
                if (mediaId == item.id) {
                    iHeartPlayer.startPlayback()
                } else {
                    iHeartPlayer.play(item)
                }
            } else {
                // Pausing another item only changes the button and cards; playback of the current
                // media continues.
                if (mediaId == item.id) {
                    iHeartPlayer.pausePlayback()
                }
            }

            // Update buttons
            button.setState(if (isPlaying) CtaButton.State.PLAYING else CtaButton.State.LISTENING)

            // Update cards
            Helpers.updateActiveId(item.id, isPlaying, rowsAdapter)
        }
    }

    private fun setupEventListener() {
        // Only one listener is ever installed; callers must make sure rowsAdapter is initialized
        // before calling this.
        if (onItemViewClickedListener == null) {
            MediaControllerCompat.getMediaController(requireActivity())?.let {
                onItemViewClickedListener = CardItemViewClickListener(
                        iHeartPlayer, rowsAdapter, it)
            }
        }
    }
}
