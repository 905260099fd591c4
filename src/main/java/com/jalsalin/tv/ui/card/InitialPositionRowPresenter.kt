/*
 * Makes each bound list row start with a fixed item index selected.
 */
package com.jalsalin.tv.ui.card

import androidx.leanback.widget.ListRowPresenter
import androidx.leanback.widget.RowPresenter

class InitialPositionRowPresenter(private val itemPosition: Int = 0) : ListRowPresenter() {

    override fun onBindRowViewHolder(holder: RowPresenter.ViewHolder?, item: Any?) {
        // Runs after the base bind attaches the row's items, so the default 0 selects the first
        // card.
        super.onBindRowViewHolder(holder, item)

        (holder as? ListRowPresenter.ViewHolder)?.gridView?.selectedPosition = itemPosition
    }
}
