/*
 * Implements AccountType for a Plus subscriber. It stores trial eligibility, trial state and
 * subscription source, while expirationDate always reads 0 and discards writes.
 */
package com.jalsalin.tv.managers

import com.jalsalin.tv.R
import com.jalsalin.tv.managers.interfaces.AccountType

class PlusUserAccount(override var isTrialEligble: Boolean, override var isTrial: Boolean, override var subscriptionSource: String): AccountType {
    override var expirationDate: Long
        get() = 0
        set(_) { }
    override val isPremium = false
    override val isPlus = true
    override val isAnonymous = false
    override fun onResumePurchaseActions() { }
    override fun subscribeButtonAction(): Int {
        // Returns the string resource that tells the user where to manage the subscription.
        // Matching is exact and case-sensitive: "ROKU" gives manage_your_subscription_on_roku,
        // while "roku" or an empty source falls through to manage_your_subscription_non_firetv.
        when(subscriptionSource) {
            "NAPSTER" -> return R.string.manage_your_subscription_on_web
            "ROKU" -> return R.string.manage_your_subscription_on_roku
            "APPLE" -> return R.string.manage_your_subscription_on_itunes
            "AMAZON" -> return R.string.manage_your_subscription_on_amazon
            "GOOGLE" -> return R.string.manage_your_subscription_on_google
        }
        return R.string.manage_your_subscription_non_firetv
    }
}
