package com.jalsalin.tv.interfaces

import android.view.KeyEvent

/**
 * Allows an object to subscribe to onKeyDown events
 */
interface KeyEventListener {

    /**
     * Called when the user presses a hardware button
     */
    fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean
}
