/*
 * On each resume of the observed lifecycle, this presenter asks its view to set up its click
 * listener. It holds no state of its own.
 */
package com.jalsalin.tv.presenters

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent

import com.jalsalin.tv.presenters.interfaces.SubscriptionInterface

class SubscriptionPresenter(val view: SubscriptionInterface) : LifecycleObserver {

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun initializeClickListener(){
        view.onInitClickListener()
    }

}
