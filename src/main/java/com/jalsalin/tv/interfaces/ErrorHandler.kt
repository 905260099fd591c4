/*
 * Contract for showing a full-screen error message from a string resource, with positive and
 * negative callbacks that each receive the message.
 */
package com.jalsalin.tv.interfaces

import androidx.annotation.StringRes
import com.jalsalin.tv.ui.fullscreen.FullScreenMessage

interface ErrorHandler {
    fun showErrorMessage(@StringRes message: Int,
                         onPositiveClick: (FullScreenMessage) -> Unit,
                         onNegativeClick: (FullScreenMessage) -> Unit)
}
