/*
 * Pairs a purchase button's label with the product tier it sells.
 */
package com.jalsalin.tv.billing

class PurchaseContext(val purchaseButtonText: String, val product: IHRProduct) {}
