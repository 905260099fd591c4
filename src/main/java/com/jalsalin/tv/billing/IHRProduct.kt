/*
 * Lists the three subscription tiers that a purchase can target.
 */
package com.jalsalin.tv.billing

enum class IHRProduct {
    PLUS,
    PREMIUM,
    PREMIUM_INTRO_99
}
