package com.jalsalin.tv.billing

import android.content.Context
import com.jalsalin.tv.billing.interfaces.InAppPurchasingManager

/**
 * Offers one lookup for an in-app purchasing manager from a context, with a nullable result.
 */
object PurchasingManager {
    fun getInstance(context: Context): InAppPurchasingManager? {
        return null
    }
}
