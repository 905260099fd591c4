/*
 * Lets the base fragments get a presenter to observe their lifecycle, along with a tag for the
 * fragment.
 */
package com.jalsalin.tv.fragments

import androidx.lifecycle.LifecycleObserver

interface PresenterFragment {
    fun getPresenter(): LifecycleObserver
    fun getFragmentTag(): String
}
