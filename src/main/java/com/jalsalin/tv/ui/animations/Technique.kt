/*
 * Each constant builds a fresh Animator for the given view from property keyframes, combined into
 * one AnimatorSet so they play together. A Composer holds a duration and an optional end callback;
 * its playOn builds the animator, applies the duration, attaches the callback and starts it.
 * Keyframe values are spread evenly over the duration.
 */
package com.jalsalin.tv.ui.animations

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.view.View

/**
 * View animations played with playOn, or through a composer that sets the duration and an end
 * callback first. Each animation ends with the view back at rest, except the fades, which leave it
 * hidden (out) or shown (in).
 */
enum class Technique {
    FLASH {
        // Alpha drops to 0 twice and ends at 1.
        override fun animator(target: View) = together(ObjectAnimator.ofFloat(target, "alpha", 1f, 0f, 1f, 0f, 1f))
    },
    PULSE {
        override fun animator(target: View) = together(
            ObjectAnimator.ofFloat(target, "scaleX", 1f, 1.1f, 1f),
            ObjectAnimator.ofFloat(target, "scaleY", 1f, 1.1f, 1f))
    },
    RUBBER_BAND {
        // Five values give four equal steps: at 1000 ms each lasts 250 ms.
        override fun animator(target: View) = together(
            ObjectAnimator.ofFloat(target, "scaleX", 1f, 1.25f, 0.75f, 1.15f, 1f),
            ObjectAnimator.ofFloat(target, "scaleY", 1f, 0.75f, 1.25f, 0.85f, 1f))
    },
    SHAKE {
        override fun animator(target: View) =
            together(ObjectAnimator.ofFloat(target, "translationX", 0f, 25f, -25f, 25f, -25f, 15f, -15f, 6f, -6f, 0f))
    },
    SWING {
        override fun animator(target: View) =
            together(ObjectAnimator.ofFloat(target, "rotation", 0f, 10f, -10f, 6f, -6f, 3f, -3f, 0f))
    },
    WOBBLE {
        override fun animator(target: View): Animator {
            // The width is read when the animation is built; before layout it is 0, so only the
            // rotation moves.
            val width = target.width.toFloat()
            return together(
                ObjectAnimator.ofFloat(target, "translationX", 0f, -0.25f * width, 0.2f * width, -0.15f * width,
                    0.1f * width, -0.05f * width, 0f),
                ObjectAnimator.ofFloat(target, "rotation", 0f, -5f, 3f, -3f, 2f, -1f, 0f))
        }
    },
    BOUNCE {
        // Seven values give six steps, and the repeated zeros hold the view still for the first
        // and last step, about 167 ms each at 1000 ms.
        override fun animator(target: View) =
            together(ObjectAnimator.ofFloat(target, "translationY", 0f, 0f, -30f, 0f, -15f, 0f, 0f))
    },
    TADA {
        override fun animator(target: View) = together(
            ObjectAnimator.ofFloat(target, "scaleX", 1f, 0.9f, 0.9f, 1.1f, 1.1f, 1.1f, 1.1f, 1.1f, 1.1f, 1f),
            ObjectAnimator.ofFloat(target, "scaleY", 1f, 0.9f, 0.9f, 1.1f, 1.1f, 1.1f, 1.1f, 1.1f, 1.1f, 1f),
            ObjectAnimator.ofFloat(target, "rotation", 0f, -3f, -3f, 3f, -3f, 3f, -3f, 3f, -3f, 0f))
    },
    STAND_UP {
        override fun animator(target: View): Animator {
            // The pivot is left at the bottom center after the animation, so later scaling or
            // rotation of the view turns around that point.
            target.pivotX = target.width / 2f
            target.pivotY = target.height.toFloat()
            return together(ObjectAnimator.ofFloat(target, "rotationX", 55f, -30f, 15f, -15f, 0f))
        }
    },
    WAVE {
        override fun animator(target: View): Animator {
            target.pivotX = target.width / 2f
            target.pivotY = target.height.toFloat()
            return together(ObjectAnimator.ofFloat(target, "rotation", 12f, -12f, 3f, -3f, 0f))
        }
    },
    ROTATE {
        // Ends with rotation at 360, which looks like rest but is not reset to 0.
        override fun animator(target: View) = together(ObjectAnimator.ofFloat(target, "rotation", 0f, 360f))
    },
    FADE_OUT_LEFT {
        // The slide is a quarter of the width: a 400 px view ends 100 px left, at alpha 0.
        override fun animator(target: View) = fade(target, 1f, 0f, 0f, -target.width / 4f)
    },
    FADE_IN_LEFT {
        override fun animator(target: View) = fade(target, 0f, 1f, -target.width / 4f, 0f)
    },
    FADE_OUT_RIGHT {
        override fun animator(target: View) = fade(target, 1f, 0f, 0f, target.width / 4f)
    },
    FADE_IN_RIGHT {
        override fun animator(target: View) = fade(target, 0f, 1f, target.width / 4f, 0f)
    };

    protected abstract fun animator(target: View): Animator

    /**
     * Each read makes a new Composer, so settings are lost unless duration, onEnd and playOn are
     * chained on one instance.
     */
    val composer: Composer
        get() = Composer(this)

    /**
     * Plays with the default duration and no end callback.
     */
    fun playOn(target: View): SimpleAnimator = composer.playOn(target)

    /**
     * One playing of a technique on a view.
     */
    class SimpleAnimator(val target: View, val animator: Animator)

    fun interface AnimatorCallback {
        fun call(animator: SimpleAnimator?)
    }

    class Composer internal constructor(private val technique: Technique) {
        private var duration = DEFAULT_DURATION
        private var onEnd: AnimatorCallback? = null

        fun duration(duration: Long) = apply { this.duration = duration }

        fun onEnd(callback: AnimatorCallback) = apply { onEnd = callback }

        fun playOn(target: View): SimpleAnimator {
            // The duration set on the AnimatorSet applies to every child animator.
            val simpleAnimator = SimpleAnimator(target, technique.animator(target).setDuration(duration))
            // The listener is attached before start, so it cannot miss the end.
            onEnd?.let { callback ->
                simpleAnimator.animator.addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        // Gets the same SimpleAnimator that playOn returned; cancelling the
                        // animator also ends it, so the callback runs then too.
                        callback.call(simpleAnimator)
                    }
                })
            }
            simpleAnimator.animator.start()
            return simpleAnimator
        }
    }

    companion object {
        private const val DEFAULT_DURATION = 1000L

        /**
         * playTogether starts every child at the same moment.
         */
        private fun together(vararg animators: Animator): Animator =
            AnimatorSet().apply { playTogether(*animators) }

        /**
         * Alpha and horizontal slide share one timing, so the view fades while it moves.
         */
        private fun fade(target: View, fromAlpha: Float, toAlpha: Float, fromX: Float, toX: Float) = together(
            ObjectAnimator.ofFloat(target, "alpha", fromAlpha, toAlpha),
            ObjectAnimator.ofFloat(target, "translationX", fromX, toX))
    }
}
