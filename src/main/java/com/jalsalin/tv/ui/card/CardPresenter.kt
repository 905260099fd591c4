/*
 * Leanback presenter that builds one ContentCardView per item and passes each bound item to it;
 * the card itself decides how to render the item.
 */
package com.jalsalin.tv.ui.card

import android.content.Context
import androidx.leanback.widget.HorizontalGridView
import androidx.leanback.widget.Presenter
import android.view.View
import android.view.ViewGroup
import com.jalsalin.tv.R
import com.jalsalin.tv.utils.dpToPx
import timber.log.Timber

class CardPresenter(val context: Context) : Presenter() {

    override fun onCreateViewHolder(parent: ViewGroup): Presenter.ViewHolder {
        val contentCardView = ContentCardView(parent.context)
        val viewHolder = Presenter.ViewHolder(contentCardView)
        (parent.findViewById<View>(R.id.row_content) as? HorizontalGridView)?.apply {
            setItemSpacing(parent.context.dpToPx(25f))
        }
        return viewHolder
    }

    override fun onBindViewHolder(viewHolder: Presenter.ViewHolder, item: Any) {
        (viewHolder.view as? ContentCardView)?.setItem(item)
    }

    override fun onUnbindViewHolder(viewHolder: Presenter.ViewHolder) {
        Timber.d("onUnbindViewHolder")
    }

}
