/*
 * Gson model holding a country code, a config and a nullable subscription. Implementing
 * Serializable allows standard Java serialization.
 */
package com.jalsalin.tv.networking.models

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class ConfigData(@SerializedName("countryCode") val countryCode: String,
                      @SerializedName("config") val config: ConfigModel,
                      @SerializedName("subscription") val subscription: SubscriptionModel?) : Serializable
