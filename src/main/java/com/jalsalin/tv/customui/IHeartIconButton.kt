package com.jalsalin.tv.customui

import android.content.Context
import android.util.AttributeSet
import android.widget.Button

/**
 * Player control drawn by its background. An inactive one is dimmed but still takes focus and
 * clicks, so its click can explain why it does nothing.
 */
class IHeartIconButton(context: Context, attrs: AttributeSet?) : Button(context, attrs) {

    fun setActive(active: Boolean) {
        // Activated lets the background selector reflect the state.
        isActivated = active
        // Inactive buttons are drawn at 0.4 opacity but stay enabled.
        alpha = if (active) 1f else INACTIVE_ALPHA
    }

    companion object {
        private const val INACTIVE_ALPHA = 0.4f
    }
}
