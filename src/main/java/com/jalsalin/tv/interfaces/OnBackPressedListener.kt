package com.jalsalin.tv.interfaces

/**
 * Allows an object to subscribe to back presses
 */
interface OnBackPressedListener
{
    /**
     * Called when someone has pushed the back button.
     *
     * @return true if the back press was consumed, false otherwise
     */
    fun onBackPressed(): Boolean
}
