package com.jalsalin.tv.presenters

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent

import com.jalsalin.tv.presenters.interfaces.SubscriptionPremiumInterface

class SubscriptionPremiumPresenter(val view: SubscriptionPremiumInterface) : LifecycleObserver {


    /**
     * Asks the view to fill in its expiration text every time the owner starts.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun setExpirationDateText(){
        view.setExpirationDateText()
    }

    /**
     * Deals with what is shown in the expiration date string view in the dialog box
     */
    fun onExpirationDateCall(expirationDate: String){
        // Only this exact string counts as invalid. Any other text, including an empty string, is
        // passed to the view as valid.
        if (expirationDate == "December 31, 1969"){
            view.onExpirationDateInvalid()
        }else{
            view.onExpirationDateValid(expirationDate)
        }
    }

}
