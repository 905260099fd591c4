/*
 * A single callback with no arguments and no return value that implementers must provide.
 */
package com.jalsalin.tv.presenters.interfaces

interface SubscriptionInterface {
    fun onInitClickListener()
}
