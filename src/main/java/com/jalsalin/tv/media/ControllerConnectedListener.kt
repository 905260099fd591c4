package com.jalsalin.tv.media

/**
 * Lets a caller wait until the media controller is ready before using it.
 */
interface ControllerConnectedListener {
    /**
     * Called once the media controller is connected.
     */
    fun onControllerConnected()
}
