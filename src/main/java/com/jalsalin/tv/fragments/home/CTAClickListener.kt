/*
 * Hands the clicked view, which must be a CtaButton, and the shared CURRENT_ITEM to the supplied
 * callback.
 */
package com.jalsalin.tv.fragments.home

import android.view.View
import com.jalsalin.tv.customui.CtaButton
import com.jalsalin.tv.models.MediaItem

class CTAClickListener(private val onCtaClick: (CtaButton, MediaItem) -> Unit) : View.OnClickListener {
    override
    fun onClick(v: View) {
        val button = v as CtaButton
        onCtaClick(button, CURRENT_ITEM)
    }
}
