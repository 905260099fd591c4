/*
 * A focusable Leanback card for a recently played item, showing a thumbnail, a type icon, a type
 * title and the item title, all inflated from a layout into this view. setItem fills these views
 * from a MediaItem. Selection changes, which BaseCardView delivers through setSelected, swap the
 * card background and show or hide the icon and type title with an animated transition. Nothing is
 * cached, so every update looks up its child views by id.
 */
package com.jalsalin.tv.ui.card

import android.content.Context
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.leanback.widget.BaseCardView
import android.transition.TransitionManager
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.jalsalin.tv.R
import com.jalsalin.tv.models.MediaItem
import com.jalsalin.tv.utils.gone
import com.jalsalin.tv.utils.show
import com.makeramen.roundedimageview.RoundedImageView

class RecentlyPlayedCardView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : BaseCardView(context, attrs, defStyleAttr) {
    init {
        inflate(context, R.layout.recently_played_card, this)
        isFocusable = true
        isFocusableInTouchMode = true
        setSelectedAnimationDelayed(true)
    }

    fun setItem(item: MediaItem) {
        // A half-size thumbnail request loads first, then the full image is centre-cropped into
        // the rounded view.
        Glide.with(this).load(item.imageUrl).thumbnail(0.5f).apply(RequestOptions().centerCrop()).into(findViewById<RoundedImageView>(R.id.recentThumbnail))
        findViewById<ImageView>(R.id.recentContentIcon).setImageResource(item.type.icon)
        findViewById<TextView>(R.id.recentTrackDetailsText).text = item.type.displayTitle
        findViewById<TextView>(R.id.recentTrackNameText).text = item.title
    }

    override fun setSelected(selected: Boolean) {
        handleSelection(selected)

        super.setSelected(selected)
    }

    private fun handleSelection(selected: Boolean) {
        if (selected) {
            // The transition must begin before the background and visibility changes so that it
            // can animate them from their current state.
            TransitionManager.beginDelayedTransition(this)
            findViewById<ConstraintLayout>(R.id.recentCard).setBackgroundResource(R.drawable.recommendation_cell_background_focused)
            findViewById<TextView>(R.id.recentTrackDetailsText).show()
            findViewById<ImageView>(R.id.recentContentIcon).show()
        } else {
            TransitionManager.beginDelayedTransition(this)
            findViewById<ConstraintLayout>(R.id.recentCard).setBackgroundResource(R.drawable.recommendation_cell_background_selector)
            findViewById<TextView>(R.id.recentTrackDetailsText).gone()
            findViewById<ImageView>(R.id.recentContentIcon).gone()
        }
    }
}
