/*
 * Declares a callback with one method, which takes no arguments and returns nothing, for account
 * changes.
 */
package com.jalsalin.tv.listeners

interface AccountChangedListener {
    fun onAccountChanged()
}
