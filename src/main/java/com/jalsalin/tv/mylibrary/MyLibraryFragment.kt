/*
 * Shows the user's library as leanback rows of cards and rebuilds every row whenever the
 * activity-scoped view model's LiveData emits; a null emission shows four empty rows instead. Each
 * row lists its media items and ends with an ExploreItem carrying the row's title. A 1px focusable
 * strip sits above the rows and uses the key code last passed to onKeyDown to send focus up to
 * libraryTextView or back down into the rows. Card clicks go through a CardItemViewClickListener,
 * which gets the media controller again when onControllerConnected runs.
 */
package com.jalsalin.tv.mylibrary

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import android.graphics.Color
import android.os.Bundle
import androidx.leanback.app.RowsSupportFragment
import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.HeaderItem
import androidx.leanback.widget.ListRow
import androidx.leanback.widget.ListRowPresenter
import android.support.v4.media.session.MediaControllerCompat
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import com.clearchannel.jalsalin.tw.R
import com.jalsalin.tv.interfaces.ExploreItemClickListener
import com.jalsalin.tv.listeners.CardItemViewClickListener
import com.jalsalin.tv.models.ExploreItem
import com.jalsalin.tv.models.MediaItem
import com.jalsalin.tv.playback.IHeartPlayer
import com.jalsalin.tv.ui.card.CardPresenter
import com.jalsalin.tv.utils.Helpers

import timber.log.Timber

class MyLibraryFragment : RowsSupportFragment(), MyLibraryView {

    /**
     * Scoped to the activity, so every caller using the same activity gets one shared instance; it
     * throws if first read while the fragment has no activity.
     */
    private val model by lazy { activity?.let { ViewModelProviders.of(it).get(MyLibraryViewModel::class.java) } ?: throw IllegalStateException() }

    private val listRowPresenter by lazy {
        ListRowPresenter().apply {
            shadowEnabled = false
        }
    }
    private val rowsAdapter: ArrayObjectAdapter by lazy { ArrayObjectAdapter(listRowPresenter) }
    /**
     * Stays 0 until the first key arrives; the strip's focus listener reads it to tell whether
     * focus arrived by moving up or down.
     */
    private var lastKey = 0

    /**
     * Cast again on each read; it throws ClassCastException if the host activity does not
     * implement IHeartPlayer.
     */
    private val iHeartPlayer: IHeartPlayer
        get() = activity as IHeartPlayer

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The rows view is not returned directly; it is placed below the strip in a vertical
        // LinearLayout.
        val rowsView = super.onCreateView(inflater, container, savedInstanceState)

        // add a view to be able to detect navigation up from rows
        val line = View(requireContext())
        line.setBackgroundColor(Color.TRANSPARENT)
        val params = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            1
        )
        line.layoutParams = params

        line.isFocusable = true
        line.isFocusableInTouchMode = true
        line.onFocusChangeListener = object : View.OnFocusChangeListener {
            override fun onFocusChange(view: View?, focused: Boolean) {
                Timber.d("focus on line = $view $focused")
                when {
                    // Example: pressing up on the first row moves focus onto the strip with
                    // lastKey equal to KEYCODE_DPAD_UP, so focus goes on to libraryTextView
                    // outside this fragment.
                    focused && lastKey == KeyEvent.KEYCODE_DPAD_UP -> {
                        activity?.findViewById<View>(R.id.libraryTextView)?.requestFocus()
                    }

                    // Coming down onto the strip from above hands focus straight on to the rows,
                    // so the strip never keeps focus.
                    focused && lastKey == KeyEvent.KEYCODE_DPAD_DOWN -> {
                        rowsView?.requestFocus()
                    }
                }
            }
        }

        return LinearLayout(requireContext())
            .apply {
                layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT
                )
                orientation = LinearLayout.VERTICAL
                addView(line)
                addView(rowsView)
            }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.nextFocusUpId = R.id.libraryTextView

        verticalGridView.setItemViewCacheSize(5)

        // Set only when absent, so a recreated view keeps the listener already held by the
        // fragment; the controller may still be null here and is supplied later by
        // onControllerConnected.
        if (onItemViewClickedListener == null) {
            val mediaController = MediaControllerCompat.getMediaController(this.requireActivity())
            onItemViewClickedListener = CardItemViewClickListener(iHeartPlayer, rowsAdapter, mediaController, ::onExploreItemClicked)
        }

        // Tied to the view lifecycle, so the observer is dropped when the view is destroyed; an
        // already-set value is delivered right away.
        model.library.observe(viewLifecycleOwner, Observer {
            if (it == null) {
                Timber.e("Error loading my library")
                showLibrary(EMPTY_LIBRARY)
            } else {
                showLibrary(it)
            }
        })
    }

    /**
     * The first back press moves focus to libraryTextView, and a second one moves it to
     * homeTextView; the result is false when there is no activity, either view is missing, or
     * requestFocus fails.
     */
    override fun onBackPressed(): Boolean = activity?.run {
        val libraryTextView = findViewById<View>(R.id.libraryTextView)
        when {
            libraryTextView != null -> when {
                libraryTextView.isFocused -> findViewById<View>(R.id.homeTextView)?.requestFocus() ?: false
                else -> libraryTextView.requestFocus()
            }
            else -> false
        }
    } ?: false

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        Timber.d("onKeyDown() called with: keyCode = [$keyCode], event = [$event]")
        lastKey = keyCode
        // Returning false leaves the event unconsumed, so normal key handling still runs after the
        // code is recorded.
        return false
    }

    override fun onExploreItemClicked(item: ExploreItem) {
        (activity as? ExploreItemClickListener
            ?: throw IllegalStateException("Activity must implement ExploreItemClickListener"))
            .onExploreItemClicked(item)
    }

    override fun showLibrary(rows: List<MyLibraryRow>) {
        Timber.d("showLibrary() called with: rows = [$rows]")
        // Cards whose id matches the current metadata's media id are marked active, so the playing
        // item is highlighted.
        val activeId = Helpers.getCurrentMetadataMediaId(requireActivity())

        val cardPresenter = CardPresenter(requireContext())
        // Rows are rebuilt from scratch, and each header id is the row index; example: rows
        // holding 2 items and 0 items become lists of 3 cards and 1 card, each ending with its
        // ExploreItem.
        rowsAdapter.clear()

        rows.forEachIndexed { index, row ->
            val listRowAdapter = ArrayObjectAdapter(cardPresenter)
            row.items.forEach { item ->
                item.isActive = MediaItem.isMediaIdEqual(activeId, item.id)
                listRowAdapter.add(item)
            }
            listRowAdapter.add(ExploreItem(row.title))
            val header = HeaderItem(index.toLong(), getString(row.title))
            rowsAdapter.add(ListRow(header, listRowAdapter))
        }
        adapter = rowsAdapter
    }

    override fun updateContentRows() {
        val activeItem = iHeartPlayer.currentPlayingItem
        // When nothing is playing, a null id is passed.
        Helpers.updateActiveId(activeItem?.id, true, rowsAdapter)
    }

    override fun onControllerConnected() {
        val mediaController = MediaControllerCompat.getMediaController(this.requireActivity())
        val onItemViewClickedListener = onItemViewClickedListener
        // Skipped when the controller is still null or the click listener has been replaced by
        // another type.
        if (mediaController != null && onItemViewClickedListener is CardItemViewClickListener) {
            onItemViewClickedListener.setMediaController(mediaController)
        }
    }

    companion object {

        /**
         * Fallback rows in the order stations, artists, podcasts, playlists, used only when the
         * LiveData emits null.
         */
        private val EMPTY_LIBRARY: List<MyLibraryRow> by lazy {
            listOf(
                MyLibraryRow(com.jalsalin.tv.R.string.my_library_stations, ArrayList()),
                MyLibraryRow(com.jalsalin.tv.R.string.my_library_artists, ArrayList()),
                MyLibraryRow(com.jalsalin.tv.R.string.my_library_podcasts, ArrayList()),
                MyLibraryRow(com.jalsalin.tv.R.string.my_library_playlists, ArrayList())
            )
        }
    }
}
