package com.jalsalin.tv.customui

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView

/**
 * Tab label that takes focus from the D-pad and from a touch, so its focus listener acts as the
 * tab's click.
 */
class ClickTextView(context: Context, attrs: AttributeSet?) : TextView(context, attrs) {

    /**
     * Focusable in touch mode, so a tap gives focus and fires the focus listener.
     */
    init {
        isFocusable = true
        isFocusableInTouchMode = true
    }
}
