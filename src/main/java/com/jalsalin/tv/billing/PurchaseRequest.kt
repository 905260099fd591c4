/*
 * Bundles a subscription, its description and the purchase context into one request.
 */
package com.jalsalin.tv.billing

class PurchaseRequest(
    val subscription: Subscription,
    val subscriptionDescription: String,
    val purchaseContext: PurchaseContext
)
