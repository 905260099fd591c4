/*
 * A rows fragment that binds its presenter to its lifecycle between attach and detach. When the
 * media controller connects, it passes that controller to the item click listener.
 */
package com.jalsalin.tv.fragments

import androidx.lifecycle.LifecycleObserver
import android.content.Context
import androidx.leanback.app.RowsSupportFragment
import android.support.v4.media.session.MediaControllerCompat
import com.jalsalin.tv.listeners.CardItemViewClickListener
import com.jalsalin.tv.media.ControllerConnectedListener

abstract class BaseRowsFragment : RowsSupportFragment(), PresenterFragment, ControllerConnectedListener {

    private lateinit var lifeCycleObserver: LifecycleObserver

    override fun onAttach(context: Context) {
        super.onAttach(context)
        lifeCycleObserver = getPresenter()
        lifecycle.addObserver(lifeCycleObserver)
    }

    override fun onDetach() {
        super.onDetach()
        lifecycle.removeObserver(lifeCycleObserver)
    }

    /**
     * Nothing happens if the activity has no controller yet. Nothing happens if the click listener
     * is not a CardItemViewClickListener.
     */
    override fun onControllerConnected() {
        val controller = MediaControllerCompat.getMediaController(requireActivity())
        if (controller != null) {
            val itemListener = onItemViewClickedListener
            if (itemListener != null && itemListener is CardItemViewClickListener) {
                itemListener.setMediaController(controller)
            }
        }
    }

}
