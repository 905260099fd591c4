/*
 * Describes a user's account state: subscription source, expiry, trial and tier flags, and
 * purchase-related actions.
 */
package com.jalsalin.tv.managers.interfaces

interface AccountType {
    var subscriptionSource: String
    var expirationDate: Long
    val isPlus: Boolean
    var isTrial: Boolean
    var isTrialEligble: Boolean
    val isAnonymous: Boolean
    val isPremium: Boolean
    fun subscribeButtonAction(): Int
    fun onResumePurchaseActions()
}
