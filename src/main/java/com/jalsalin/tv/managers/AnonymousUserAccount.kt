/*
 * Implements AccountType for an anonymous user. Every property is fixed: the setters discard what
 * is assigned, so reads give 0, false or an empty string, and isAnonymous is the only true flag.
 */
package com.jalsalin.tv.managers

import com.jalsalin.tv.managers.interfaces.AccountType
import com.jalsalin.tv.utils.ToastMessenger

class AnonymousUserAccount : AccountType {
    override var expirationDate: Long
        get() = 0
        set(_) { }
    override var isTrial: Boolean
        get() = false
        set(_) { }
    override var isTrialEligble: Boolean
        get() = false
        set(_) { }
    override var subscriptionSource: String
        get() = ""
        set(value) { }
    override val isPremium = false
    override val isPlus = false
    override val isAnonymous = true
    override fun onResumePurchaseActions() { }
    /**
     * Shows the ANONYMOUS_TRIAL toast instead of starting a purchase and returns 0.
     */
    override fun subscribeButtonAction(): Int {
        ToastMessenger.ANONYMOUS_TRIAL.showMessage()
        return 0
    }
}
