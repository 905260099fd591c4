package com.jalsalin.tv.customui

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.widget.Button

/**
 * Text button that can be shown checked, and that tells any number of listeners about focus
 * changes without taking the single View.OnFocusChangeListener slot.
 */
class IHeartButton(context: Context, attrs: AttributeSet?) : Button(context, attrs) {

    interface OnFocusChangeListener {
        fun onFocusChange(btn: IHeartButton, hasFocus: Boolean)
    }

    /**
     * Listeners are never removed; they live as long as the button.
     */
    private val focusListeners = mutableListOf<OnFocusChangeListener>()

    fun addOnFocusChangeListener(listener: OnFocusChangeListener) {
        focusListeners.add(listener)
    }

    /**
     * A checked button shows a check mark before its text.
     */
    fun setChecked(checked: Boolean) {
        // The activated state lets background selectors draw the checked look.
        isActivated = checked
        // 0 means no drawable. The relative start puts the mark before the text in right-to-left
        // layouts too.
        setCompoundDrawablesRelativeWithIntrinsicBounds(
            if (checked) android.R.drawable.checkbox_on_background else 0, 0, 0, 0)
    }

    override fun onFocusChanged(focused: Boolean, direction: Int, previouslyFocusedRect: Rect?) {
        // Super runs first, so the view's focus state has changed before listeners see it.
        super.onFocusChanged(focused, direction, previouslyFocusedRect)
        focusListeners.forEach { it.onFocusChange(this, focused) }
    }
}
