package com.jalsalin.tv.presenters

import android.arch.lifecycle.Lifecycle
import android.arch.lifecycle.LifecycleObserver
import android.arch.lifecycle.OnLifecycleEvent

import com.jalsalin.tv.presenters.interfaces.SubscriptionInterface

class SubscriptionPresenter(val view: SubscriptionInterface) : LifecycleObserver {

    /**
     * Runs on every resume, so the view may set up its click listener more than once.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun initializeClickListener(){
        view.onInitClickListener()
    }

}
