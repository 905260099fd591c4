package com.jalsalin.tv.interfaces

/**
 * Notifies a listener when the user's account has changed
 */
interface AccountChangedListener
{
    /**
     * Called to notify a listener that our account information has changed
     */
    fun onAccountChanged()
}
