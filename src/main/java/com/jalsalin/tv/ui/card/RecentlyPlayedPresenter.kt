/*
 * Leanback presenter that creates RecentlyPlayedCardView cards and binds MediaItem entries to
 * them.
 */
package com.jalsalin.tv.ui.card

import androidx.leanback.widget.HorizontalGridView
import androidx.leanback.widget.Presenter
import android.view.View
import android.view.ViewGroup
import com.jalsalin.tv.R
import com.jalsalin.tv.app
import com.jalsalin.tv.models.MediaItem
import com.jalsalin.tv.utils.dpToPx

class RecentlyPlayedPresenter : Presenter() {

    override fun onCreateViewHolder(parent: ViewGroup): ViewHolder {
        val cardView = RecentlyPlayedCardView(parent.context)
        // Looks up the row's grid by row_content inside the parent. If it is a HorizontalGridView,
        // it sets 25.5 dp spacing between cards, and this is repeated for every holder created.
        val parentRow = parent.findViewById<View>(R.id.row_content)
        (parentRow as? HorizontalGridView)?.setItemSpacing(app.dpToPx(25.5f))
        return ViewHolder(cardView)
    }

    /**
     * Items must be MediaItem, and any other type throws ClassCastException.
     */
    override fun onBindViewHolder(viewHolder: ViewHolder, item: Any) {
        (viewHolder.view as RecentlyPlayedCardView).setItem(item as MediaItem)
    }

    override fun onUnbindViewHolder(viewHolder: ViewHolder) {}
}
