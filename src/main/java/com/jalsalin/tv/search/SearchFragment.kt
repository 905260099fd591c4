/*
 * Runs the TV search screen. An on-screen SearchKeyboard types into a text view, and the presenter
 * watches that text. The presenter calls back through the SearchView methods, and each callback
 * either swaps or updates the child fragment in the result container. A query shorter than the
 * presenter's minimum length brings back the default "other searches" content. D-pad navigation
 * goes through director views: their focus listeners read the last key that onKeyDown recorded and
 * pass focus to the keyboard, the result container or the view above. onBackPressed first returns
 * focus to the search tab, then to the home tab.
 */
package com.jalsalin.tv.search

import androidx.lifecycle.LifecycleObserver
import android.os.Bundle
import androidx.appcompat.widget.AppCompatTextView
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import com.jalsalin.tv.COUNTRY_CODE
import com.jalsalin.tv.R
import com.jalsalin.tv.fragments.BaseFragment
import com.jalsalin.tv.interfaces.KeyEventListener
import com.jalsalin.tv.interfaces.OnBackPressedListener
import com.jalsalin.tv.interfaces.RowUpdateNotifier
import com.jalsalin.tv.models.MediaItem
import com.jalsalin.tv.utils.gone
import com.jalsalin.tv.utils.isNotVisible
import com.jalsalin.tv.utils.isVisible
import com.jalsalin.tv.utils.show
import com.jalsalin.tv.utils.UrlEncoder

import timber.log.Timber

class SearchFragment : BaseFragment(), KeyEventListener, SearchView, OnBackPressedListener {
    override fun getFragmentTag(): String = TAG

    /**
     * Created lazily on first use and kept for the fragment's lifetime, so getPresenter and
     * onViewCreated share the same instance.
     */
    private val searchPresenter: SearchPresenter by lazy {
        SearchPresenter(this, UrlEncoder())
    }

    /**
     * Holds the most recent key code, written by onKeyDown and read by the director focus
     * listeners. It is 0 until the first key arrives, and the listeners handle 0 like any other
     * key.
     */
    private var lastKey = 0

    /**
     * Runs when the keyboard director gains focus. After DOWN, focus goes into the keyboard. After
     * UP or any other key, it goes to the activity view named by the director's nextFocusUpId.
     * Nothing happens if that id finds no view.
     */
    private val keyboardFocusListener = View.OnFocusChangeListener { v, hasFocus ->

        Timber.d("keyboardFocusListener() called with: v = [$v], hasFocus = [$hasFocus]")
        if (hasFocus) {
            when (lastKey) {
                KeyEvent.KEYCODE_DPAD_UP -> {
                    // UP
                    activity?.run {
                        val nextView = findViewById<View>(v.nextFocusUpId)
                        nextView?.requestFocus()
                    }
                }
                KeyEvent.KEYCODE_DPAD_DOWN -> {
                    // DOWN
                    requireView().findViewById<SearchKeyboard>(R.id.keyboard).takeFocus()
                }
                else -> {
                    // any other key
                    activity?.run {
                        val nextView = findViewById<View>(v.nextFocusUpId)
                        nextView?.requestFocus()
                    }
                }
            }
        }
    }

    /**
     * This director never sends focus upward; the comment inside gives the key mapping.
     */
    private val resultFocusListener = View.OnFocusChangeListener { v, hasFocus ->
        Timber.d("resultFocusListener() called with: v = [$v], hasFocus = [$hasFocus]")
        if (hasFocus) {
            // DOWN and RIGHT both hand focus to the result container, while every other key sends it
            // back to the keyboard.
            when (lastKey) {
                KeyEvent.KEYCODE_DPAD_DOWN -> {
                    // DOWN
                    requireView().findViewById<FrameLayout>(R.id.searchResultContainer).requestFocus()
                }
                KeyEvent.KEYCODE_DPAD_RIGHT -> {
                    // RIGHT
                    requireView().findViewById<FrameLayout>(R.id.searchResultContainer).requestFocus()
                }
                else -> {
                    // any other key
                    requireView().findViewById<SearchKeyboard>(R.id.keyboard).takeFocus()
                }
            }
        }
    }

    /**
     * Routes like the keyboard director: DOWN enters the keyboard, and every other key, UP
     * included, goes to the view named by nextFocusUpId.
     */
    private val resultTopFocusListener = View.OnFocusChangeListener { v, hasFocus ->
        Timber.d("resultTopFocusListener() called with: v = [$v], hasFocus = [$hasFocus]")
        if (hasFocus) {
            when (lastKey) {
                KeyEvent.KEYCODE_DPAD_UP -> {
                    // UP
                    activity?.run {
                        val nextView = findViewById<View>(v.nextFocusUpId)
                        nextView?.requestFocus()

                    }
                }
                KeyEvent.KEYCODE_DPAD_DOWN -> {
                    // DOWN
                    requireView().findViewById<SearchKeyboard>(R.id.keyboard).takeFocus()
                }
                else -> {
                    // any other key
                    activity?.run {
                        val nextView = findViewById<View>(v.nextFocusUpId)
                        nextView?.requestFocus()

                    }
                }
            }
        }
    }

    /**
     * Ignores lastKey: whenever the bottom director gains focus, it passes focus straight to the
     * result container.
     */
    private val resultBtmFocusListener = View.OnFocusChangeListener { v, hasFocus ->
        Timber.d("resultBtmFocusListener() called with: v = [$v], hasFocus = [$hasFocus]")
        if (hasFocus) {
            requireView().findViewById<FrameLayout>(R.id.searchResultContainer).requestFocus()
        }
    }

    /**
     * Only restores the default content and toggles the hint; searches are started by the
     * presenter through the RxSearchObserver stream.
     */
    private val minSearchWatcher = object : TextWatcher {
        override fun afterTextChanged(editable: Editable) {
            val isEmpty = editable.isEmpty()
            // Example: a 1-character query under a larger minimum requests the default list again.
            // This only happens when the container does not already show DefaultSearchFragment, so
            // repeated short edits do not reload it.
            if (isEmpty || editable.length < SearchPresenter.MIN_QUERY_LENGTH) {
                if (childFragmentManager
                        .findFragmentById(com.clearchannel.jalsalin.tw.R.id.searchResultContainer) !is DefaultSearchFragment) {
                    searchPresenter.loadOtherSearches()
                }
            }

            // The hint shows only while the text is empty. It is removed with gone, so it takes no
            // layout space once typing starts. The visibility checks avoid redundant changes.
            if (isEmpty) {
                if (requireView().findViewById<AppCompatTextView>(R.id.searchHint).isNotVisible()) {
                    requireView().findViewById<AppCompatTextView>(R.id.searchHint).show()
                }
            } else {
                if (requireView().findViewById<AppCompatTextView>(R.id.searchHint).isVisible()) {
                    requireView().findViewById<AppCompatTextView>(R.id.searchHint).gone()
                }
            }
        }

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.search_fragment_layout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Only the "ca" country code, in any letter case, swaps in a different hint string; every
        // other code keeps the layout's hint.
        if (COUNTRY_CODE.toLowerCase() == "ca") {
            requireView().findViewById<AppCompatTextView>(R.id.searchHint)
                    .text = resources.getString(R.string.search_hint_txt_ca)
        }
        // The keyboard is linked and every director gets its focus router before the watcher and
        // presenter stream attach. The default content is then requested so the container is
        // filled on first show.
        requireView().findViewById<SearchKeyboard>(R.id.keyboard).link(requireView().findViewById(R.id.searchText))
        requireView().findViewById<View>(R.id.keyboardDirector).onFocusChangeListener = keyboardFocusListener
        requireView().findViewById<View>(R.id.searchResultDirector).onFocusChangeListener = resultFocusListener
        requireView().findViewById<View>(R.id.searchResultTopDirector).onFocusChangeListener = resultTopFocusListener
        requireView().findViewById<View>(R.id.searchResultBtmDirector).onFocusChangeListener = resultBtmFocusListener
        requireView().findViewById<AppCompatTextView>(R.id.searchText).addTextChangedListener(minSearchWatcher)
        // The presenter is subscribed here and again in each onResume, each time with a new
        // observer built from the same text view.
        searchPresenter.listenForSearch(RxSearchObserver.fromView(requireView().findViewById(R.id.searchText)))
        searchPresenter.loadOtherSearches()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Returns false so the event is not consumed and normal focus movement still runs. The
        // director listeners read the stored key when focus lands on them.
        lastKey = keyCode
        return false
    }

    /**
     * Hands the presenter to BaseFragment as a LifecycleObserver.
     */
    override fun getPresenter(): LifecycleObserver {
        return searchPresenter
    }

    override fun onResume() {
        super.onResume()
        searchPresenter.listenForSearch(RxSearchObserver.fromView(requireView().findViewById(R.id.searchText)))

    }

    override fun showEmptyResults() {
        // INVISIBLE rather than GONE, so the gradient keeps its layout space while the
        // empty-results fragment is shown.
        requireView().findViewById<View>(R.id.searchGradient).visibility = View.INVISIBLE
        val emptyFragment = EmptyResultsFragment()
        childFragmentManager.beginTransaction().replace(com.clearchannel.jalsalin.tw.R.id.searchResultContainer, emptyFragment).commit()
    }

    /**
     * An existing SearchResultFragment is reused: it gets the new result and showResults is
     * called, avoiding a transaction per query. Any other child, such as the empty or default
     * fragment, is replaced.
     */
    override fun showResults(result: SearchResult) {
        requireView().findViewById<View>(R.id.searchGradient)?.visibility = View.VISIBLE
        val fragmentManager = childFragmentManager
        val visibleFragment = fragmentManager.findFragmentById(com.clearchannel.jalsalin.tw.R.id.searchResultContainer)
        if (visibleFragment is SearchResultFragment) {
            visibleFragment.searchResult = result
            visibleFragment.showResults()
        } else {
            val resultFragment = SearchResultFragment()
            resultFragment.searchResult = result
            fragmentManager.beginTransaction().replace(com.clearchannel.jalsalin.tw.R.id.searchResultContainer, resultFragment).commit()
        }
    }

    override fun showOtherSearches(results: List<MediaItem>) {
        // If this arrives after the fragment is detached, requireView would throw, so the call is
        // dropped with a log line.
        if (!isAdded) {
            Timber.d("The SearchFragment is no longer attached. Skipping showing other results.")
            return
        }

        requireView().findViewById<View>(R.id.searchGradient)?.visibility = View.VISIBLE
        val fragmentManager = childFragmentManager
        val visibleFragment = fragmentManager.findFragmentById(com.clearchannel.jalsalin.tw.R.id.searchResultContainer)
        // An existing DefaultSearchFragment only has the new list assigned; otherwise a new one is
        // created and swapped in.
        if (visibleFragment is DefaultSearchFragment) {
            visibleFragment.trendingResults = results
        } else {
            val defaultFragment = DefaultSearchFragment()
            defaultFragment.trendingResults = results

            fragmentManager.beginTransaction().replace(com.clearchannel.jalsalin.tw.R.id.searchResultContainer, defaultFragment).commit()
        }
    }

    /**
     * Forwards only when the current child implements RowUpdateNotifier; otherwise it does
     * nothing.
     */
    override fun updateContentRows() {
        val visibleFragment = childFragmentManager.findFragmentById(com.clearchannel.jalsalin.tw.R.id.searchResultContainer)
        (visibleFragment as? RowUpdateNotifier)?.updateContentRows()
    }

    /**
     * Returns true when it moved focus. If the search tab is present but unfocused, it is focused.
     * If it is already focused, the home tab is focused when found. If the search tab view is
     * missing, isFocused == false evaluates to false and the method returns false, leaving back
     * handling to the caller.
     */
    override fun onBackPressed(): Boolean {
        val searchTextView: View? = activity?.findViewById(com.clearchannel.jalsalin.tw.R.id.searchTextView)
        if (searchTextView?.isFocused == false) {
            searchTextView.requestFocus()
            return true
        } else if (searchTextView != null) {
            val homeTextView: View? = activity?.findViewById(com.clearchannel.jalsalin.tw.R.id.homeTextView)
            if (homeTextView != null) {
                homeTextView.requestFocus()
                return true
            }
        }
        return false
    }

    companion object {
        private const val TAG = "SearchFragment"
    }
}
