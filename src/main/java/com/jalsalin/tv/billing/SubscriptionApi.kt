/*
 * Sends subscription receipts to the backend through a Retrofit service and returns each call as a
 * Completable that the caller must subscribe to. Every method creates the service afresh from the
 * shared Retrofit instance. Google purchases arrive as JSON strings and are parsed into objects
 * here, while Amazon receipts are passed on as ready-made JSON objects.
 */
package com.jalsalin.tv.billing

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.jalsalin.tv.networking.RetrofitService
import io.reactivex.Completable

class SubscriptionApi {
    fun updateAmazonSubscription(
        purchase: JsonObject,
        upsellFrom: String,
        upsellVersion: String,
        campaign: String
    ): Completable {
        // The Amazon purchase object is forwarded unchanged, with the upsell fields passed as
        // named arguments.
        return RetrofitService.api.create(SubscriptionApiService::class.java)
            .updateAmazonSubscription(
                purchase,
                upsellFrom = upsellFrom,
                upsellVersion = upsellVersion,
                campaign = campaign
            )
    }

    fun updateGoogleSubscription(
        purchase: String,
        upsellFrom: String,
        upsellVersion: String,
        campaign: String
    ): Completable {
        val service = RetrofitService.api.create(SubscriptionApiService::class.java)
        // The purchase string must hold a JSON object; malformed text or another JSON type throws
        // here, before any request is made.
        val element = JsonParser().parse(purchase)
        val asJsonObject = element.asJsonObject
        return service.updateGoogleSubscription(
            asJsonObject,
            upsellFrom = upsellFrom,
            upsellVersion = upsellVersion,
            campaign = campaign
        )
    }

    /**
     * Builds a body shaped like {"receipts": [...]} with one object per purchase string; an empty
     * list sends an empty array.
     */
    fun syncGoogleSubscriptions(purchases: List<String>): Completable {
        val jsonArray = JsonArray()

        for (purchase in purchases) {
            val element = JsonParser().parse(purchase)
            jsonArray.add(element.asJsonObject)
        }

        val requestBody = JsonObject()
        requestBody.add(SYNC_SUBSCRIPTIONS_REQUEST_PROPERTY_RECEIPTS, jsonArray)

        return RetrofitService.api.create(SubscriptionApiService::class.java)
            .syncGoogleSubscriptions(purchaseList = requestBody)
    }

    fun syncAmazonSubscriptions(amazonReceiptInfo: JsonObject): Completable {
        return RetrofitService.api.create(SubscriptionApiService::class.java)
            .syncAmazonSubscriptions(amazonReceiptInfo)
    }

    fun cancelAmazonSubscriptions(amazonReceiptInfo: JsonObject): Completable {
        return RetrofitService.api.create(SubscriptionApiService::class.java)
            .cancelAmazonSubscriptions(amazonReceiptInfo)
    }

    fun resetTrialEligibility(): Completable {
        return RetrofitService.api.create(SubscriptionApiService::class.java)
            .resetSubscriptions()
    }

    companion object {
        const val SYNC_SUBSCRIPTIONS_REQUEST_PROPERTY_RECEIPTS = "receipts"
    }
}
