/*
 * Defines the contract for an in-app purchasing component. A caller binds an activity, starts a
 * purchase from a PurchaseContext, and follows it through three streams: whether it could start,
 * its current stage, and its final outcome.
 */
package com.jalsalin.tv.billing.interfaces

import android.app.Activity
import com.jalsalin.tv.billing.PurchaseContext
import com.jalsalin.tv.billing.PurchaseRequest
import io.reactivex.Observable
import java.util.Optional

interface InAppPurchasingManager {

    /**
     * Stages emitted by onPurchaseFlowStateChanged.
     */
    enum class PurchaseFlowState {
        IDLE,
        SYNC_SUBSCRIPTIONS,
        STORE_PURCHASE,
        PROCESSING_PURCHASE
    }


    /**
     * Answer emitted by onPurchaseStartResult: STARTED means the flow began, and every other value
     * names why it could not.
     */
    enum class PurchaseStartResult {
        STARTED,
        ERROR_UNKNOWN,
        ERROR_BILLING_UNAVAILABLE,
        ERROR_SYNCING_SUBSCRIPTIONS,
        ERROR_ALREADY_OF_SUBSCRIPTION_TYPE,
        ERROR_NOT_ELIGIBLE_FOR_PREMIUM_INTRO_99,
        ERROR_NOT_AVAILABLE_IN_APP_PREMIUM_INTRO_99,
        ERROR_USER_NOT_LOGGED_IN,
    }

    /**
     * Final outcome of a started purchase, emitted by onPurchaseResult.
     */
    enum class PurchaseResult {
        COMPLETED,
        ERROR_UNKNOWN,
        ERROR_ALREADY_OWNED,
        ERROR_HAS_PURCHASE_BY_OTHER_USER,
        ERROR_CANNOT_FIND_SUB_TO_BE_REPLACED,
        ERROR_SUBSCRIPTION_UPDATE_ERROR,
        ERROR_USER_CANCELLED,
    }

    val purchaseRequest: Optional<PurchaseRequest>
    val source: String
    val isProcessingPurchase: Boolean

    fun onPurchaseStartResult(): Observable<PurchaseStartResult>
    fun onPurchaseFlowStateChanged(): Observable<PurchaseFlowState>
    fun onPurchaseResult(): Observable<PurchaseResult>
    fun syncSubscriptionsIfNecessary()
    fun purchase(purchaseContext: PurchaseContext)
    fun bindActivity(activity: Activity, restoring: Boolean)
    fun unbindActivity(activity: Activity)
}
