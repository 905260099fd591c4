/*
 * Manages a MediaBrowserCompat connection to the given service between onStart and onStop. When
 * the browser connects, the helper builds a controller from the session token, attaches every
 * registered callback and hands each one the session's current metadata and playback state. It
 * then subscribes to the browser root and calls onConnected. onStop detaches the callbacks and
 * drops the browser and controller, but keeps the callback list, so the next onStart attaches the
 * same callbacks again. Subclasses override onConnected and onChildrenLoaded to take the
 * controller and the root's children.
 */
package com.jalsalin.tv.media

import android.content.ComponentName
import android.content.Context
import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.session.MediaControllerCompat
import androidx.media.MediaBrowserServiceCompat
import timber.log.Timber

/**
 * Connects to a [MediaBrowserServiceCompat], builds the [MediaControllerCompat] for its session and
 * registers the callbacks given through [registerCallback] on it, handing them its current state.
 */
open class MediaBrowserHelper(
    private val context: Context,
    private val serviceClass: Class<out MediaBrowserServiceCompat>
) {

    /**
     * Kept across connections. onConnected attaches each callback to every new controller.
     */
    private val callbacks = mutableListOf<MediaControllerCompat.Callback>()
    /**
     * Non-null from onStart until onStop, including while the connection is still pending.
     */
    private var mediaBrowser: MediaBrowserCompat? = null
    private var mediaController: MediaControllerCompat? = null

    private val connectionCallback = object : MediaBrowserCompat.ConnectionCallback() {
        override fun onConnected() {
            // A browser already dropped by onStop ends the callback here.
            val browser = mediaBrowser ?: return
            val controller = MediaControllerCompat(context, browser.sessionToken)
            mediaController = controller
            callbacks.forEach {
                controller.registerCallback(it)
                // The session's current state reaches the callbacks at once, not only its changes.
                it.onMetadataChanged(controller.metadata)
                it.onPlaybackStateChanged(controller.playbackState)
            }
            // Children of the root go to onChildrenLoaded. The subscription ends when onStop
            // disconnects the browser.
            browser.subscribe(browser.root, subscriptionCallback)
            // Runs after every callback has received the current state.
            onConnected(controller)
        }

        override fun onConnectionFailed() {
            // A failed connection is only logged. It is not retried until onStop and onStart run
            // again.
            Timber.e("Connection to ${serviceClass.simpleName} failed")
        }
    }

    private val subscriptionCallback = object : MediaBrowserCompat.SubscriptionCallback() {
        override fun onChildrenLoaded(parentId: String, children: List<MediaBrowserCompat.MediaItem>) {
            this@MediaBrowserHelper.onChildrenLoaded(parentId, children)
        }
    }

    /**
     * A callback added before the connection is attached, and given the current state, on connect.
     * One added while connected is attached at once but does not receive the current state.
     */
    fun registerCallback(callback: MediaControllerCompat.Callback) {
        callbacks.add(callback)
        mediaController?.registerCallback(callback)
    }

    fun onStart() {
        // Does nothing while a browser exists, so a second onStart without an onStop does not open
        // a second connection.
        if (mediaBrowser == null) {
            mediaBrowser = MediaBrowserCompat(context, ComponentName(context, serviceClass), connectionCallback, null)
                .apply { connect() }
        }
    }

    fun onStop() {
        // Detaches every callback, so the session stops calling into the stopped screen. The list
        // itself is kept for the next start.
        mediaController?.let { controller -> callbacks.forEach { controller.unregisterCallback(it) } }
        mediaController = null
        mediaBrowser?.disconnect()
        mediaBrowser = null
    }

    open fun onConnected(mediaController: MediaControllerCompat?) {}

    open fun onChildrenLoaded(parentId: String, children: List<MediaBrowserCompat.MediaItem>) {}
}
