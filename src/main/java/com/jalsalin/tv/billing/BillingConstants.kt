/*
 * Holds the string keys for purchase sources, upsell origins and subscription product ids. It also
 * holds a pattern that matches an Amazon purchase error saying the subscription is linked to
 * another profile.
 */
package com.jalsalin.tv.billing

object BillingConstants {
    const val SOURCE_AMAZON = "amazon"
    const val UPSELL_FROM_SETTINGS = "Settings"

    const val SUBSCRIPTION_ID_PREMIUM_NO_TRIAL = "premium_no_trial_tv"
    const val SUBSCRIPTION_ID_PREMIUM = "premium_tv"
    const val SUBSCRIPTION_ID_PLUS = "subscription_id_plus"
    const val SUBSCRIPTION_ID_PLUS_NO_TRIAL = "subscription_id_plus_no_trial"
    const val SUBSCRIPTION_ID_PREMIUM_INTRO_99 = "subscription_id_premium_intro99"

    val AMAZON_HAS_ALREADY_PURCHASED_BY_OTHER_USER = ".*is actively linked with the other profile.*".toRegex()
}
