/*
 * Builds a Leanback card from content_tile_layout, caches its child views in public fields and
 * fades the main image in when one is set. setMainImage decides visibility and alpha. The attach
 * and detach callbacks track attachedToWindow, so the fade animator only runs on an attached view.
 * A fade requested while detached leaves the image at alpha 0 and is started on attach.
 */
package com.jalsalin.tv.ui.card

import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.drawable.Drawable
import androidx.leanback.widget.BaseCardView
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.jalsalin.tv.R

open class ContentImageCardView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : BaseCardView(context, attrs, defStyleAttr) {

    /**
     * Property name that the fade animator drives on tileImageView.
     */
    private val ALPHA = "alpha"
    var tileImageView: ImageView? = null
    var expandArrowView: ImageView? = null
    var expandCircleView: ImageView? = null
    var expandContentIconView: ImageView? = null
    var titleView: TextView? = null
    var tileIconView: ImageView? = null
    var tileLockIconView: ImageView? = null
    var contentView: TextView? = null
    /**
     * Animates tileImageView's alpha to 1; it is created in buildImageCardView, which runs from
     * init, so it is set before any other member uses it.
     */
    lateinit var fadeInAnimator: ObjectAnimator
    var gradientView: View? = null
    var dividerView: View? = null
    var tileContentTextView: TextView? = null
    private var infoArea: ViewGroup? = null
    /**
     * True between onAttachedToWindow and onDetachedFromWindow; fadeIn checks it before starting
     * the animator.
     */
    var attachedToWindow = false

    init {
        buildImageCardView(attrs, defStyleAttr, R.style.Widget_Leanback_ImageCardView)
    }

    @SuppressLint("ObjectAnimatorBinding")
    fun buildImageCardView(attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) {
        isFocusable = true
        isFocusableInTouchMode = true
        setSelectedAnimationDelayed(true)

        LayoutInflater.from(context).inflate(R.layout.content_tile_layout, this)

        var typedArray = context.obtainStyledAttributes(
            attrs, R.styleable.lbImageCardView, defStyleAttr,
            defStyleRes
        )

        titleView = findViewById(R.id.contentTileText)
        tileIconView = findViewById(R.id.contentTileContentIcon)
        contentView = findViewById(R.id.contentTileContextText)
        gradientView = findViewById(R.id.contentTileGradient)
        tileImageView = findViewById(R.id.contentTileImage)
        dividerView = findViewById(R.id.contentTileLine)
        expandCircleView = findViewById(R.id.contentTileExpandWhiteCircle)
        expandArrowView = findViewById(R.id.contentTileExpandArrowIcon)
        expandContentIconView = findViewById(R.id.contentTileExpandContentIcon)
        tileLockIconView = findViewById(R.id.contentTileContentLockedIconGradient)
        tileContentTextView = findViewById(R.id.contentTileContentType)
        // The duration is the platform's short animation time; the layout must contain
        // contentTileImage, or the non-null assertion throws here.
        fadeInAnimator = ObjectAnimator.ofFloat(tileImageView, ALPHA, 1.0F)
        fadeInAnimator.duration =
            tileImageView?.resources!!.getInteger(android.R.integer.config_shortAnimTime)
                .toLong()
        infoArea = findViewById(R.id.info_field)
        // The info_field view from the inflated layout is looked up and then taken out of the
        // card.
        removeView(infoArea)

        typedArray.recycle()
    }

    fun setMainImage(drawable: Drawable?) {
        setMainImage(drawable, true)
    }

    fun setMainImage(drawable: Drawable?, fade: Boolean) {
        if (tileImageView == null) {
            return
        }
        tileImageView?.setImageDrawable(drawable)

        // A null drawable cancels any fade and leaves the view invisible at full alpha, so a later
        // image starts from a known state; a non-null drawable becomes visible and either fades in
        // or shows at once.
        if (drawable == null) {
            fadeInAnimator.cancel()
            tileImageView?.setAlpha(1.0F)
            tileImageView?.setVisibility(View.INVISIBLE)
        } else {
            tileImageView?.setVisibility(View.VISIBLE)

            if (fade) {
                fadeIn()
            } else {
                fadeInAnimator.cancel()
                tileImageView?.setAlpha(1.0F)
            }
        }
    }

    fun setTitleText(text: CharSequence?) {
        if (titleView == null) {
            return
        }
        titleView!!.text = text
    }

    fun setContentText(text: CharSequence?) {
        if (contentView == null) {
            return
        }
        contentView!!.text = text
    }

    private fun fadeIn() {
        tileImageView?.setAlpha(0.0F)
        // When detached, this only sets alpha to 0; onAttachedToWindow sees that alpha and starts
        // the fade then.
        if (attachedToWindow) {
            fadeInAnimator.start()
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        attachedToWindow = true
        if (tileImageView != null && tileImageView?.alpha == 0.0F) {
            fadeIn()
        }
    }

    override fun onDetachedFromWindow() {
        attachedToWindow = false
        // Cancels the fade and forces full alpha, so a view detached mid-fade is not left partly
        // transparent.
        fadeInAnimator.cancel()
        tileImageView?.alpha = 1.0F
        super.onDetachedFromWindow()
    }

    /**
     * Returning false lets the framework apply alpha changes without an offscreen layer.
     */
    override fun hasOverlappingRendering(): Boolean {
        return false
    }

}
