/*
 * Full-screen overlay with a message and two buttons, which stays hidden until show is called.
 * show picks the button labels from the message resource, focuses the positive button and wires
 * both buttons to caller callbacks. The callbacks receive this view, so they can call hide on it.
 * It returns itself for chaining.
 */
package com.jalsalin.tv.ui.fullscreen

import android.content.Context
import androidx.annotation.StringRes
import androidx.constraintlayout.widget.ConstraintLayout
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.jalsalin.tv.R
import com.jalsalin.tv.customui.IHeartButton
import timber.log.Timber

class FullScreenMessage(context: Context, attributeSet: AttributeSet) : ConstraintLayout(context, attributeSet) {
    init {
        LayoutInflater.from(context).inflate(R.layout.fullscreen_layout, this, true)
        visibility = View.GONE
    }

    /**
     * Only connection_error_message and are_you_sure_txt are accepted. Any other id throws
     * IllegalArgumentException, by which point the overlay is already visible and its text is set.
     */
    fun show(@StringRes message: Int,
             onPositiveClick: (FullScreenMessage) -> Unit,
             onNegativeClick: (FullScreenMessage) -> Unit): FullScreenMessage {
        Timber.d("show() called with: message = [$message]")
        visibility = View.VISIBLE
        findViewById<TextView>(R.id.fullscreenMessageText).setText(message)

        when (message) {
            R.string.connection_error_message -> {
                findViewById<IHeartButton>(R.id.positiveBtn).setText(R.string.try_that_again_txt)
                findViewById<IHeartButton>(R.id.negativeBtn).setText(R.string.exit_ihr_txt)
            }

            R.string.are_you_sure_txt -> {
                findViewById<IHeartButton>(R.id.positiveBtn).setText(R.string.no_continue_listening_txt)
                findViewById<IHeartButton>(R.id.negativeBtn).setText(R.string.yes_exit_ihr_txt)
            }

            else -> throw IllegalArgumentException("Unknown error message")
        }

        findViewById<IHeartButton>(R.id.positiveBtn).requestFocus()

        // Listeners are replaced on every call, so only the latest callbacks fire.
        findViewById<IHeartButton>(R.id.positiveBtn).setOnClickListener { onPositiveClick(this) }
        findViewById<IHeartButton>(R.id.negativeBtn).setOnClickListener { onNegativeClick(this) }
        // Background clicks only move focus back to the positive button, which keeps focus inside
        // the overlay.
        findViewById<View>(R.id.fullscreenBackground).setOnClickListener { findViewById<IHeartButton>(R.id.positiveBtn).requestFocus() }

        return this
    }

    fun hide() {
        visibility = View.GONE
    }
}
