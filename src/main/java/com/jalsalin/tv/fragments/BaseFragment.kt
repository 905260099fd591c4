/*
 * Ties a fragment's presenter to its lifecycle: the presenter is registered as a lifecycle
 * observer on attach and removed on detach.
 */
package com.jalsalin.tv.fragments

import androidx.lifecycle.LifecycleObserver
import android.content.Context
import androidx.fragment.app.Fragment

abstract class BaseFragment : Fragment(), PresenterFragment {


    private lateinit var lifeCycleObserver: LifecycleObserver

    override fun onAttach(context: Context) {
        super.onAttach(context)
        lifeCycleObserver = getPresenter()
        lifecycle.addObserver(lifeCycleObserver)
    }

    override fun onDetach() {
        super.onDetach()
        // lifeCycleObserver is lateinit, so this relies on onAttach having run first.
        lifecycle.removeObserver(lifeCycleObserver)
    }
}
