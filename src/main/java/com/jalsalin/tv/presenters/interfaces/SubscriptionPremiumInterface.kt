/*
 * Reports an expiration date as valid together with its text, or as invalid, or asks the view to
 * set the date text.
 */
package com.jalsalin.tv.presenters.interfaces

interface SubscriptionPremiumInterface {
    fun onExpirationDateValid(date: String)
    fun onExpirationDateInvalid()
    fun setExpirationDateText()
}
