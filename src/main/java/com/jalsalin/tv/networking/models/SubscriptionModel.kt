package com.jalsalin.tv.networking.models

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Model class representing subscription information
 */
data class SubscriptionModel(
    @SerializedName("subscriptionType") val subscriptionType: String,
    @SerializedName("productId") val productId: String?,
    @SerializedName("isTrial") val isTrial: Boolean,
    @SerializedName("isTrialEligible") val isTrialEligible: Boolean,
    @SerializedName("expirationDate") val expirationDateMillis: Long?,
    @SerializedName("source") val source: String?
): Serializable
