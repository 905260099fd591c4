/*
 * Builds the no-results view in code, with no layout file: a single TextView showing the
 * no-results string, centered within its bounds, and no state of its own.
 */
package com.jalsalin.tv.search

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.jalsalin.tv.R

/**
 * Stands in the result area when a search finds nothing.
 */
class EmptyResultsFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        TextView(requireContext()).apply {
            gravity = Gravity.CENTER
            setText(R.string.search_no_results)
        }
}
