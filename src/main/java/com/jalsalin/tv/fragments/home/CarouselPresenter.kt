/*
 * Drives a leanback row that shows a looping carousel of MediaItems above a call-to-action title,
 * description and CtaButton. onCreateViewHolder inflates the row and keeps it in view, which the
 * page listener and onKeyDown later read, and onBindViewHolder fills it from a list and picks the
 * starting item. A D-pad left or right on the focused button sets direction and moves the pager.
 * The page listener then writes the new item to the shared CURRENT_ITEM, cross-fades the texts in
 * that direction, restyles the page overlays and syncs the button with the player.
 */
package com.jalsalin.tv.fragments.home

import android.app.Activity
import android.content.Context
import androidx.leanback.widget.Presenter
import androidx.viewpager.widget.ViewPager
import android.util.DisplayMetrics
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import com.asksira.loopingviewpager.LoopingViewPager
import com.jalsalin.tv.R
import com.jalsalin.tv.app
import com.jalsalin.tv.customui.CtaButton
import com.jalsalin.tv.interfaces.KeyEventListener
import com.jalsalin.tv.isAnonUser
import com.jalsalin.tv.metadata.ContentType
import com.jalsalin.tv.models.MediaItem
import com.jalsalin.tv.playback.IHeartPlayer
import com.jalsalin.tv.ui.animations.Technique
import com.jalsalin.tv.utils.dpToPx
import com.rd.PageIndicatorView
import timber.log.Timber

private const val ANIMATE_DURATION = 250L

private const val ALT_PLAYLIST_ID = "new4u"


/**
 * Shared with CarouselAdapter and CTAClickListener; because it is lateinit, reading it before
 * onBindViewHolder first assigns it throws.
 */
lateinit var CURRENT_ITEM: MediaItem
private val SELECTED_BACKGROUND_RES_ID = R.drawable.carousel_selected_background
private val UNSELECTED_BACKGROUND_RES_ID = R.drawable.carousel_unselected_background

class CarouselPresenter(
    private val onCtaClick: (ctaButton: CtaButton, item: MediaItem) -> Unit,
    internal val iHeartPlayer: IHeartPlayer
) : Presenter(), KeyEventListener {

    /**
     * Holds only the most recently created row view; onPageSelected and onKeyDown find the pager,
     * texts and button through it.
     */
    internal lateinit var view: View

    /**
     * Set by onKeyDown before it moves the pager; onPageSelected reads it to choose the fade sides
     * and treats null like RIGHT.
     */
    internal var direction: CarouselDirection? = null

    override fun onCreateViewHolder(parent: ViewGroup): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.cta_layout, parent, false)

        val displayMetrics = DisplayMetrics()
        val windowManager = parent.context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        windowManager.defaultDisplay.getMetrics(displayMetrics)
        // Stretches the row to the full display width, but only when the layout supplies params.
        view.layoutParams?.apply {
            width = displayMetrics.widthPixels
        }

        this.view = view

        return ViewHolder(view)
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, item: Any) {
        val view = viewHolder.view

        val context = view.context

        // Anything other than a list is ignored, and elements that are not MediaItems are dropped.
        if (context != null && item is List<*>) {

            val carouselItems = item.filterIsInstance<MediaItem>()

            val sidePadding = app.dpToPx(130f)

            val viewPager: LoopingViewPager = view.findViewById(R.id.viewpager)
            viewPager.apply {
                adapter = CarouselAdapter(context, carouselItems)

                // The 130dp side padding, with clipToPadding off, lets neighbouring pages show
                // beside the centred one.
                setPadding(sidePadding, 0, sidePadding, 0)
                clipToPadding = false
                pageMargin = 0 // page spacing
                // Keeping every page attached lets the overlay loop in onPageSelected restyle all
                // of them, not just the nearby ones.
                offscreenPageLimit = carouselItems.size
            }

            // The pager never keeps focus; it hands it straight to the CTA button, whose id
            // onKeyDown checks.
            viewPager.setOnFocusChangeListener { _, hasFocus ->
                if (hasFocus) {
                    view.findViewById<CtaButton>(R.id.ctaButton).requestFocus()
                }
            }

            viewPager.addOnPageChangeListener(onPageChangeListener)

            val pageIndicatorView = view.findViewById<PageIndicatorView>(R.id.pageIndicatorView)
            // The dots count the real items and follow the pager's indicator position, not its raw
            // adapter position.
            pageIndicatorView.count = carouselItems.size
            viewPager.setIndicatorPageChangeListener(object : LoopingViewPager.IndicatorPageChangeListener {
                override fun onIndicatorProgress(selectingPosition: Int, progress: Float) {}
                override fun onIndicatorPageChange(newIndicatorPosition: Int) {
                    view.findViewById<PageIndicatorView>(R.id.pageIndicatorView).selection = newIndicatorPosition
                }
            })

            // Start off on the 2nd item
            CURRENT_ITEM = carouselItems[1]

            // The first title uses the cta_title_text format with the item title, while later
            // titles come from getTitleText.
            view.findViewById<TextView>(R.id.ctaTitleTextView).text =
                String.format(app.resources.getString(R.string.cta_title_text), CURRENT_ITEM.title)
            view.findViewById<TextView>(R.id.ctaDescriptionTextView).text = CURRENT_ITEM.description

            // Pager position 2 is paired here with carouselItems[1], and a list with fewer than
            // two MediaItems fails at that index before reaching this line.
            viewPager.setCurrentItem(2, true)

            view.findViewById<CtaButton>(R.id.ctaButton).setOnClickListener(
                CTAClickListener(onCtaClick))
            // The tag marks which item the button acts for; onPageSelected replaces it on each new
            // page.
            view.findViewById<CtaButton>(R.id.ctaButton).tag = CURRENT_ITEM

            view.setOnFocusChangeListener { _, hasFocus ->
                if (hasFocus) {
                    Timber.d("The CTA view has focus. Passing focus to the button.")
                    //This will manually pass focus to the CTA. It's the same as above
                    view.findViewById<CtaButton>(R.id.ctaButton).requestFocus()
                }
            }
        }
    }

    override fun onUnbindViewHolder(viewHolder: ViewHolder) {
        // No-op
    }

    private val onPageChangeListener = object : ViewPager.OnPageChangeListener {

        // Starts at 0, so the bind's move to item 1 is handled, but an initial selection of item 0
        // would be skipped as a repeat.
        private var previousPosition = 0
        override fun onPageScrollStateChanged(state: Int) {
            // No-op
        }

        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            // No-op
        }

        override fun onPageSelected(position: Int) {
            //Repeated selections of the same indicator position are ignored
            val viewPager: LoopingViewPager = view.findViewById(R.id.viewpager)
            val newIndicatorPosition = viewPager.indicatorPosition
            if (previousPosition == newIndicatorPosition) {
                return
            }
            previousPosition = newIndicatorPosition
            // With any other adapter type nothing below runs, even though previousPosition has
            // already been updated.
            val adapter = viewPager.adapter as? CarouselAdapter

            adapter?.let {
                val item = adapter.items[newIndicatorPosition]

                CURRENT_ITEM = item

                // LEFT slides the old text out to the right and brings the new text in from the
                // left; RIGHT or null mirrors this.
                val animatorOut = if (direction == CarouselDirection.LEFT) Technique.FADE_OUT_RIGHT else Technique.FADE_OUT_LEFT
                val animatorIn = if (direction == CarouselDirection.LEFT) Technique.FADE_IN_LEFT else Technique.FADE_IN_RIGHT
                // Each text is swapped only when its fade-out ends and then fades back in, so new
                // content never shows mid-fade; the title and description run as two parallel
                // chains.
                animatorOut.composer.duration(ANIMATE_DURATION).onEnd(object : Technique.AnimatorCallback {
                    override fun call(animator: Technique.SimpleAnimator?) {
                        // The title comes from getTitleText, while the description below is shown
                        // as stored on the item.
                        view.findViewById<TextView>(R.id.ctaTitleTextView).text = getTitleText(item)

                        animatorIn.composer.duration(ANIMATE_DURATION)
                            .playOn(view.findViewById<TextView>(R.id.ctaTitleTextView))
                    }
                }).playOn(view.findViewById<TextView>(R.id.ctaTitleTextView))

                animatorOut.composer.duration(ANIMATE_DURATION).onEnd(object : Technique.AnimatorCallback {
                    override fun call(animator: Technique.SimpleAnimator?) {
                        view.findViewById<TextView>(R.id.ctaDescriptionTextView).text = item.description

                        animatorIn.composer.duration(ANIMATE_DURATION)
                            .playOn(view.findViewById<TextView>(R.id.ctaDescriptionTextView))
                    }
                }).playOn(view.findViewById<TextView>(R.id.ctaDescriptionTextView))

                //Update carousel item ui
                for (i in 0 until viewPager.childCount) {
                    // Pages are matched by the tag CarouselAdapter set, so only those holding
                    // CURRENT_ITEM get the selected background; equality follows MediaItem's
                    // equals.
                    val childView = viewPager.getChildAt(i)
                    childView?.let {
                        val overlay = it.findViewById<View>(R.id.overlay)
                        overlay?.let {
                            it.setBackgroundResource(
                                if (childView.tag == CURRENT_ITEM) {
                                    R.drawable.carousel_selected_background
                                } else {
                                    R.drawable.carousel_unselected_background
                                })


                        }
                    }
                }

                val ctaButton = view.findViewById<CtaButton>(R.id.ctaButton)
                ctaButton.tag = item
                // When the player has a current item, the button shows PLAYING only if that item
                // has this id and is playing, otherwise LISTENING; for example, a paused player on
                // the same item gives LISTENING. The state is written only when it changes.
                iHeartPlayer.currentPlayingItem?.let { currentItem ->
                    val newState = if ((currentItem.id == item.id) && iHeartPlayer.isPlaying()) CtaButton.State.PLAYING else CtaButton.State.LISTENING
                    if (newState != view.findViewById<CtaButton>(R.id.ctaButton).state) {
                        view.findViewById<CtaButton>(R.id.ctaButton).state = newState
                    }

                }
                    ?: run {
                        // With no item in the player, a leftover PLAYING drops to LISTENING and
                        // any other state is kept.
                        if (view.findViewById<CtaButton>(R.id.ctaButton).state == CtaButton.State.PLAYING) {
                            view.findViewById<CtaButton>(R.id.ctaButton).state = CtaButton.State.LISTENING
                        }
                    }
            }
        }

        /**
         * ContentType -> Carousel Title
         * FAVORITES, LIVE, PODCAST, PLAYLIST and ARTIST each map to a title string
         *
         * else - display text from the item
         */
        fun getTitleText(item: MediaItem): String? {
            return when (item.type) {
                ContentType.FAVORITES -> app.getString(R.string.carousel_title_mfr)
                ContentType.LIVE -> app.getString(R.string.carousel_title_live)
                ContentType.PODCAST -> app.getString(R.string.carousel_title_favorite_podcasts)

                ContentType.PLAYLIST -> {
                    // This id is checked before the user type, so that playlist gets the weekly
                    // title for every user.
                    if (item.id == ALT_PLAYLIST_ID) {
                        return app.getString(R.string.carousel_title_weekly_mix_tape)
                    } else if (isAnonUser()) {
                        // Anonymous users see the decade title only when the description equals
                        // the PLAYLIST display title.
                        if (item.description == ContentType.PLAYLIST.displayTitle) {
                            return app.getString(R.string.carousel_item_decade_title)
                        } else {
                            return app.getString(R.string.carousel_title_playlist_anon)
                        }
                    } else {
                        return app.getString(R.string.carousel_title_custom_playlists)
                    }
                }

                ContentType.ARTIST -> app.getString(R.string.carousel_title_artists)
                else -> {
                    // Falls back to the description, then the title, then an empty string.
                    item.description ?: item.title ?: ""
                }
            }
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Keys arriving before onCreateViewHolder are left unhandled.
        if (!this::view.isInitialized) {
            return false
        }
        var keyWasHandled = false
        val context = view.context
        context?.let {
            // Handle key press only if left or right arrow are pressed and the CTA button has focus
            val focusedView = (context as? Activity)?.currentFocus
            // Arrows are taken only while the Activity's focused view has the CTA button id;
            // otherwise the key goes on unhandled.
            if (focusedView != null && focusedView.id == com.clearchannel.jalsalin.tw.R.id.ctaButton) {
                if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                    val keyPressDirection = if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                        CarouselDirection.RIGHT
                    } else {
                        CarouselDirection.LEFT
                    }
                    // Stored before the move so that onPageSelected animates the texts the
                    // matching way.
                    direction = keyPressDirection

                    val viewPager: LoopingViewPager = view.findViewById(R.id.viewpager)
                    val adapter = viewPager.adapter as? CarouselAdapter
                    adapter?.let {
                        var nextPos = viewPager.currentItem
                        when (direction) {
                            CarouselDirection.RIGHT -> {
                                // Wraps at both ends: with a count of 5, RIGHT from 4 goes to 0,
                                // and LEFT from 0 sets 5 and then decrements to 4.
                                nextPos = if (viewPager.currentItem == adapter.count - 1) 0 else ++nextPos
                            }
                            CarouselDirection.LEFT -> {
                                nextPos = if (viewPager.currentItem == 0) adapter.count else nextPos
                                --nextPos
                            }
                            else -> {}
                        }
                        viewPager.setCurrentItem(nextPos, true)
                    }
                    // Left and right are reported handled even when no CarouselAdapter is set;
                    // every other key returns false.
                    keyWasHandled = true
                }
            }
        }
        return keyWasHandled

    }
}
