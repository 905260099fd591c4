/*
 * Renders a Leanback card for either a MediaItem or an ExploreItem from one inflated layout. The
 * public setItem stores the item and dispatches on its type to a private setItem overload that
 * fills the shared child views. Later focus changes arrive through setSelected, which uses the
 * stored item to pick the matching handleSelection overload. Both item kinds share the same views,
 * so each overload hides or resets the views the other kind uses, and a recycled card shows no
 * leftover state.
 */
package com.jalsalin.tv.ui.card

import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Build
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.leanback.widget.BaseCardView
import androidx.core.content.ContextCompat
import android.transition.TransitionManager
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.jalsalin.tv.R
import com.jalsalin.tv.metadata.ContentType
import com.jalsalin.tv.models.ExploreItem
import com.jalsalin.tv.models.MediaItem
import com.jalsalin.tv.utils.Helpers
import com.jalsalin.tv.utils.gone
import com.jalsalin.tv.utils.hide
import com.jalsalin.tv.utils.show
import com.makeramen.roundedimageview.RoundedImageView
import timber.log.Timber

class ContentCardView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : BaseCardView(context, attrs, defStyleAttr) {

    /**
     * Last item passed to setItem; while it is null, selection changes only update the base card.
     */
    private var item: Any? = null

    init {
        View.inflate(context, R.layout.item_content_card, this)

        isFocusable = true
        isFocusableInTouchMode = true
        setSelectedAnimationDelayed(true)
    }

    fun setItem(item: Any) {
        this.item = item
        // Any type other than MediaItem or ExploreItem throws IllegalArgumentException, so the
        // adapter must only hold those two kinds.
        when (item) {
            is MediaItem -> setItem(item)
            is ExploreItem -> setItem(item)
            else -> throw IllegalArgumentException("Cannot set item " + item)
        }
    }

    override fun setSelected(selected: Boolean) {
        // The child views are updated for the new state before the base class applies it.
        handleSelection(selected)
        super.setSelected(selected)
    }

    private fun handleSelection(selected: Boolean) {
        item?.let {
            when (it) {
                is MediaItem -> handleSelection(selected, it)
                is ExploreItem -> handleSelection(selected, it)
            }
        }
    }

    private fun setItem(item: MediaItem) {
        findViewById<View>(R.id.metadataBackground).show()
        findViewById<TextView>(R.id.centerMetadata).gone()

        // Loads the image URL into cardImage with center crop; the placeholder is the item type's
        // icon tinted black, added only when the drawable resolves, and mutated so the tint does
        // not reach other users of that drawable.
        val imageRequest = Glide.with(this)
            .load(item.imageUrl)
        val requestOptions = RequestOptions().centerCrop()
        try {
            val placeholderDrawable = ContextCompat.getDrawable(context, item.type.getIcon())?.mutate()
            if (placeholderDrawable != null) {
                placeholderDrawable.setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_ATOP)
                requestOptions.placeholder(placeholderDrawable)
            }
        } catch (exception: Exception) {
            // ContextCompat.getDrawable fails on N< API levels
            Timber.d(exception, "Error loading placeholder on pre-N device")
        }
        imageRequest
            .apply(requestOptions)
            .into(findViewById<RoundedImageView>(R.id.cardImage))
        // An active item shows playingBackground and never the lock; an inactive item shows the
        // lock only when Helpers.isSongButNotPremiumUser is true for its songId.
        if (item.isActive) {
            findViewById<FrameLayout>(R.id.playingBackground).show()
            findViewById<View>(R.id.lockBackground).hide()
        } else {
            findViewById<FrameLayout>(R.id.playingBackground).hide()
            if (Helpers.isSongButNotPremiumUser(item.songId)) {
                findViewById<View>(R.id.lockBackground).show()
            } else {
                findViewById<View>(R.id.lockBackground).hide()
            }
        }


        Timber.d("item title: " + item.title)
        // Song content is labelled as ContentType.TRACK whatever item.type says, while the small
        // icon still comes from item.type.
        val isSongContentType: Boolean = Helpers.isSongContentType(item.songId)
        findViewById<TextView>(R.id.contentTitleText).text =
            if (item.title.isNullOrEmpty()) "" else item.title
        findViewById<TextView>(R.id.metadataText).text = Helpers.formatContentTypeText(
            context,
            if (isSongContentType) ContentType.TRACK else item.type
        )
        findViewById<ImageView>(R.id.contentImage).setImageResource(item.type.getIcon())
    }

    private fun handleSelection(selected: Boolean, item: MediaItem) {
        // Focused: switches to the focused background, reveals metadata text and icon, and drops
        // the title's bottom padding to 0; on API 23+ the change is animated by a delayed
        // transition.
        if (selected) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                TransitionManager.beginDelayedTransition(this)
            }
            findViewById<ConstraintLayout>(R.id.cardContainer)
                .setBackgroundResource(R.drawable.recommendation_cell_background_focused)
            findViewById<TextView>(R.id.metadataText).show()
            findViewById<ImageView>(R.id.contentImage).show()
            findViewById<TextView>(R.id.contentTitleText).apply {
                setPadding(
                    paddingLeft,
                    paddingTop,
                    paddingRight,
                    0
                )
            }

        } else {
            // Unfocused: hides metadata text and icon and sets the title's bottom padding equal to
            // its top padding, restoring the spacing removed on focus.
            findViewById<ConstraintLayout>(R.id.cardContainer)
                .setBackgroundResource(R.drawable.recommendation_cell_background_selector)
            findViewById<TextView>(R.id.metadataText).gone()
            findViewById<ImageView>(R.id.contentImage).gone()
            findViewById<TextView>(R.id.contentTitleText).apply {
                setPadding(
                    paddingLeft,
                    paddingTop,
                    paddingRight,
                    paddingTop
                )

            }
            // On API 23+ this ends running transitions on the card, so the collapse is applied at
            // once.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                TransitionManager.endTransitions(this)
            }
        }
    }

    private fun setItem(item: ExploreItem) {
        // Explore cards show only a centered title over a background image, so the media overlays,
        // texts and icon are hidden or cleared.
        findViewById<View>(R.id.metadataBackground).gone()
        findViewById<TextView>(R.id.centerMetadata).show()

        findViewById<FrameLayout>(R.id.playingBackground).hide()
        findViewById<View>(R.id.lockBackground).hide()
        findViewById<TextView>(R.id.metadataText).text = ""
        findViewById<TextView>(R.id.contentTitleText).text = ""
        findViewById<ImageView>(R.id.contentImage).setImageResource(0)
        findViewById<TextView>(R.id.centerMetadata).text = item.title

        // The background is loaded from a resource id with no placeholder or crop options.
        Glide.with(this)
            .load(item.exploreBackgroundResId)
            .into(findViewById<RoundedImageView>(R.id.cardImage))

    }

    /**
     * Only the container background changes with focus, and both directions animate through a
     * delayed transition.
     */
    private fun handleSelection(selected: Boolean, item: ExploreItem) {
        if (selected) {
            TransitionManager.beginDelayedTransition(this)
            findViewById<ConstraintLayout>(R.id.cardContainer)
                .setBackgroundResource(R.drawable.recommendation_cell_background_focused)
        } else {
            TransitionManager.beginDelayedTransition(this)
            findViewById<ConstraintLayout>(R.id.cardContainer)
                .setBackgroundResource(R.drawable.recommendation_cell_background_selector)
        }
    }
}
