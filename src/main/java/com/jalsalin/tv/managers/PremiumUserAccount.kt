/*
 * Implements AccountType for a Premium subscriber. It keeps all four constructor values, isPremium
 * is its only true tier flag, and both actions do nothing, with the subscribe action returning 0.
 */
package com.jalsalin.tv.managers

import com.jalsalin.tv.managers.interfaces.AccountType

class PremiumUserAccount(override var isTrialEligble: Boolean, override var isTrial: Boolean, override var subscriptionSource: String, override var expirationDate: Long): AccountType {
    override val isPremium = true
    override val isPlus = false
    override val isAnonymous = false
    override fun onResumePurchaseActions() { }
    override fun subscribeButtonAction(): Int { return 0 }
}
