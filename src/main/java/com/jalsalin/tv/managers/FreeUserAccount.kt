/*
 * Implements AccountType for an account without a tier flag. Only isTrialEligble is stored, and
 * the other properties are fixed with setters that discard writes. Purchase work goes through the
 * global purchasingManager, and when that is null both actions do nothing.
 */
package com.jalsalin.tv.managers

import com.jalsalin.tv.billing.IHRProduct
import com.jalsalin.tv.billing.PurchaseContext
import com.jalsalin.tv.managers.interfaces.AccountType
import com.jalsalin.tv.purchasingManager

class FreeUserAccount(override var isTrialEligble: Boolean): AccountType {
    override var expirationDate: Long
        get() = 0
        set(_) { }
    override var isTrial: Boolean
        get() = false
        set(_) { }
    override var subscriptionSource: String
        get() = ""
        set(value) { }
    override val isPremium = false
    override val isPlus = false
    override val isAnonymous = false
    /**
     * On resume, asks purchasingManager to sync subscriptions, which it does only if it finds that
     * necessary.
     */
    override fun onResumePurchaseActions() {
        purchasingManager?.syncSubscriptionsIfNecessary()
    }
    /**
     * Starts a PREMIUM purchase with the "subscribe" context and returns 0, not a string resource.
     */
    override fun subscribeButtonAction(): Int {
        purchasingManager?.purchase(PurchaseContext("subscribe", IHRProduct.PREMIUM))
        return 0
    }
}
