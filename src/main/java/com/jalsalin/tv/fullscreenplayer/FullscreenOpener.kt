/*
 * Opens a full-screen player for whatever the activity's media session is playing, either at once
 * or after a delay posted on a main-thread handler. openFullscreenPlayer checks the session and
 * then either asks a FullscreenViewer activity to show the player in place or starts
 * FullscreenPlayerActivity. The in-place path reads a color from the artwork on a worker thread,
 * then fades a gradient background and moves the wave view on the main thread. Two flags and the
 * handler live in the companion, so every implementer shares them, and cancelling clears every
 * callback pending on that handler.
 */
package com.jalsalin.tv.fullscreenplayer

import android.animation.Animator
import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Handler
import android.os.Looper
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.fragment.app.FragmentActivity
import android.support.v4.media.session.MediaControllerCompat
import android.transition.ChangeBounds
import android.transition.Transition
import android.transition.TransitionManager
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import com.airbnb.lottie.LottieAnimationView
import com.bumptech.glide.Glide
import com.clearchannel.jalsalin.tw.R
import com.jalsalin.tv.activities.MainActivity
import com.jalsalin.tv.interfaces.FullscreenViewer
import com.jalsalin.tv.models.MediaItem
import com.jalsalin.tv.utils.Helpers
import com.jalsalin.tv.utils.dominantColor
import com.jalsalin.tv.utils.toBitmap
import com.jalsalin.tv.utils.toMediaItem
import java.io.Serializable
import timber.log.Timber

interface FullscreenOpener {

    companion object {
        private const val DEFAULT_DELAY = 30000L

        const val TRANSITION_TIME = 350L
        const val IMMEDIATE = 0L

        /**
         * Set when the in-place animation starts and cleared only by the finish callback, so each
         * animateDown path must call it or later opens are blocked.
         */
        private var isAnimating = false
        /**
         * Blocks a nested call of openPlayer while it is still running.
         */
        private var isOpening = false

        /**
         * Bound to the main looper, so delayed opens and fade steps run on the UI thread.
         */
        private val HANDLER by lazy { Handler(Looper.getMainLooper()) }
    }

    /**
     * Gets the delay before opening the full-screen player (in milliseconds).  The default value is 30 seconds.
     */
    val fullscreenOpenDelay: Long
        get() = DEFAULT_DELAY

    /**
     * Opens the full-screen player
     */
    fun openFullscreenPlayer(activity: Activity, delay: Long = fullscreenOpenDelay) {

        // Implementers decide this, so a request made while the player is already showing is
        // dropped before any pending open is cancelled.
        if (isOnFullscreenPlayer()) {
            Timber.d("openFullscreenPlayer: Already on the full-screen player")
            return
        }

        // Reset if previously opened
        cancelOpeningFullscreenPlayer()

        // Opens the full-screen player activity
        val openPlayer = {
            // Don't do anything if we're opening the player now
            if (!isOpening) {
                // The finally clears isOpening even if startActivity or the view lookups throw.
                try {
                    isOpening = true
                    // On a MainActivity that reports its account page, only an immediate request
                    // opens the player; a delayed one is dropped when it fires. Any other activity
                    // passes this check.
                    if ((activity as? MainActivity)?.isOnAccountPage() != true || delay == IMMEDIATE) {
                        // The activity could have been closed in the background
                        if (!activity.isFinishing && !activity.isDestroyed && !isAnimating) {
                            // Metadata and queue both come from the activity's attached
                            // controller, so without one nothing happens.
                            val mediaController = MediaControllerCompat.getMediaController(activity)
                            mediaController?.let { controller ->
                                controller.metadata?.toMediaItem()?.let { mediaItem ->
                                    val queue = controller.queue
                                    // An empty queue means nothing to show, so the request ends
                                    // without opening anything.
                                    if (!queue.isEmpty()) {
                                        // Set before showFullscreenPlayer so isFullscreenAnimating
                                        // reports true while the activity prepares the player.
                                        isAnimating = true
                                        // Displays the full-screen player, getting a callback to be executed when the animation is complete
                                        (activity as? FullscreenViewer)?.showFullscreenPlayer(mediaItem)?.let { onAnimationComplete ->
                                            transitionToFullscreen(
                                                activity = activity,
                                                item = mediaItem,
                                                onAnimationFinished = {
                                                    onAnimationComplete()
                                                    isAnimating = false
                                                })
                                        } ?: run {
                                            // A null callback, or an activity that is not a
                                            // FullscreenViewer, means no in-place animation, so
                                            // the flag is cleared before launching the separate
                                            // activity.
                                            isAnimating = false
                                            activity.startActivity(
                                                Intent(
                                                    activity,
                                                    FullscreenPlayerActivity::class.java
                                                ).apply {
                                                    // The item is passed as Serializable, so MediaItem
                                                    // must implement it or the cast throws.
                                                    putExtra(FullscreenPlayerActivity.EXTRA_MEDIA_ITEM, mediaItem as Serializable)
                                                })
                                        }
                                    } else {
                                        Timber.d("The queue is empty")
                                    }
                                } ?: run {
                                    Timber.d("No playback. Skipping launching full-screen player")
                                }
                            }
                        }
                    }
                } finally {
                    isOpening = false
                }
            }
            Unit
        }

        // Either open the player immediately, or launch after a delay
        if (delay == IMMEDIATE) {
            // Runs synchronously on the caller's thread instead of the handler.
            openPlayer()
        } else {
            // The pending open can later be removed by cancelOpeningFullscreenPlayer.
            HANDLER.postDelayed({ openPlayer() }, delay)
        }
    }

    private fun transitionToFullscreen(
        activity: Activity,
        item: MediaItem,
        onAnimationFinished: () -> Unit,
        duration: Long = TRANSITION_TIME
    ) {
        // Runs off the main thread because the Glide fallback blocks on get() until the image
        // loads.
        Thread { // Get background color from the mini-player artwork
            val thumbnail = activity.findViewById<ImageView>(R.id.miniThumbnail)
            val drawable = thumbnail?.drawable
            val thumbBitmap = drawable?.toBitmap()
            // Any missing link (view, drawable or bitmap) sends the code to the network artwork
            // instead.
            val backgroundColor = if (thumbnail == null || drawable == null || thumbBitmap == null) {
                // Falls back to loading the artwork at 800x800 when the mini-player has no usable
                // thumbnail bitmap; an artwork that fails to load gives no color (0).
                runCatching { Glide.with(activity).asBitmap().load(item.imageUrl).submit(800, 800).get() }.getOrNull().dominantColor()
            } else {
                // The color of the artwork the mini-player already shows.
                thumbBitmap.dominantColor()
            }
            // View changes must happen on the main thread, so the result is posted back through
            // the shared handler.
            HANDLER.post {
                // Make the background visible
                activity.findViewById<View>(R.id.transitionBackground)?.fadeBackground(backgroundColor, 0, duration)

                // Start the wave animation
                animateDown(activity, onAnimationFinished, duration)
            }
        }.start()
    }

    /**
     * Redraws the gradient every interval ms with the fraction time/duration passed to
     * Helpers.adjustAlpha. With duration 350 and interval 10, frames run at 0, 10, …, 340
     * (fractions 0 to about 0.971). The call at 350 draws nothing, so the fraction never reaches
     * 1.
     */
    private fun View.fadeBackground(color: Int, time: Long, duration: Long, interval: Long = 10) {
        val timePercent = time / duration.toFloat()
        if (time < duration) {
            val adjustedColor = Helpers.adjustAlpha(color, timePercent)
            val gradientColors = GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, intArrayOf(Color.TRANSPARENT, adjustedColor))
            gradientColors.cornerRadius = 0f
            background = gradientColors
            val newTime = time + interval
            // The last scheduled call is the one where time equals duration, which only ends the
            // chain.
            if (newTime <= duration) {
                HANDLER.postDelayed({ fadeBackground(color, newTime, duration, interval) }, interval)
            }
        }
    }

    /**
     * Animates the wave view to the expanded layout, then slides it below the parent.
     * onAnimationFinished runs once the slide ends, or at once if the view is missing.
     */
    private fun animateDown(activity: Activity, onAnimationFinished: () -> Unit, duration: Long) {
        val animation = activity.findViewById<LottieAnimationView>(R.id.waveAnimation)

        // Animates the wave from the mini-player position and size to the full-screen size
        animation?.also {
            // Throws if the wave view's parent is not a ConstraintLayout.
            val parent = it.parent as ConstraintLayout

            // Animate the position
            ChangeBounds().apply {
                // Linear so the wave moves at a constant speed over the whole duration.
                interpolator = LinearInterpolator()
                this.duration = duration
                addListener(
                    object : TransitionFinishedListener {
                        override fun onTransitionEnd(transition: Transition?) {
                            // Looks the view up again because the activity may have removed it
                            // during the first transition.
                            activity.findViewById<LottieAnimationView>(R.id.waveAnimation)?.also { animationView ->
                                animationView.pauseAnimation()

                                // Slide the wave out below the bottom edge
                                ChangeBounds().apply {
                                    interpolator = LinearInterpolator()
                                    // The exit slide has a fixed length, apart from the duration
                                    // argument.
                                    this.duration = 150L
                                    addListener(object : TransitionFinishedListener {
                                        override fun onTransitionEnd(transition: Transition?) {
                                            onAnimationFinished()
                                        }
                                    })

                                    // Must be called before applyTo so the constraint change is
                                    // animated rather than jumped to.
                                    TransitionManager.beginDelayedTransition(parent, this)
                                    ConstraintSet().apply {
                                        clone(parent)
                                        // Putting the wave's top on the parent's bottom moves it
                                        // just out of view.
                                        connect(R.id.waveAnimation, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, 0)
                                        applyTo(parent)
                                    }
                                }
                            } ?: onAnimationFinished()
                        }
                    }
                )

                // Registered before the expanded constraints below are applied, so this
                // ChangeBounds animates them.
                TransitionManager.beginDelayedTransition(parent, this)
            }

            ConstraintSet().apply {
                // Takes its constraints from the wave_player_expanded layout and applies them to
                // the current parent.
                clone(activity, com.jalsalin.tv.R.layout.wave_player_expanded)
                applyTo(parent)
            }
        } ?: run {
            // If the animation is no longer visible, call onAnimationFinished
            onAnimationFinished()
        }
    }

    /**
     * Leaves onTransitionEnd as the only method an anonymous listener must write.
     */
    private interface TransitionFinishedListener : Transition.TransitionListener {
        override fun onTransitionPause(transition: Transition) {}
        override fun onTransitionResume(transition: Transition) {}
        override fun onTransitionCancel(transition: Transition) {}
        override fun onTransitionStart(transition: Transition) {}
    }

    /**
     * Leaves onAnimationEnd as the only method to write.
     */
    private interface AnimatorEndListener : Animator.AnimatorListener {
        override fun onAnimationCancel(animation: Animator) {}
        override fun onAnimationRepeat(animation: Animator) {}
        override fun onAnimationStart(animation: Animator) {}
    }

    /**
     * Gets whether we are visibly launching the full-screen player (after an open fullscreen request)
     */
    fun isFullscreenAnimating(): Boolean = isAnimating

    /**
     * Whether we're on the full-screen player activity
     */
    fun isOnFullscreenPlayer(): Boolean

    /**
     * Resets the delay of opening the full-screen player
     */
    fun resetOpeningFullscreenPlayer(activity: FragmentActivity, delay: Long = fullscreenOpenDelay) {
        // openFullscreenPlayer cancels too, so this mostly makes the reset explicit.
        cancelOpeningFullscreenPlayer()
        openFullscreenPlayer(activity, delay)
    }

    /**
     * Cancels the full-screen player launch
     */
    fun cancelOpeningFullscreenPlayer() {
        // A null token removes every callback on the shared handler, including pending opens and
        // fade steps. A fade cancelled this way stops at its current alpha.
        HANDLER.removeCallbacksAndMessages(null)
    }
}
