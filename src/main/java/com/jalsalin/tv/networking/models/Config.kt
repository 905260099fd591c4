/*
 * Wraps a nullable InnerConfig that Gson reads from the config key.
 */
package com.jalsalin.tv.networking.models

import com.google.gson.annotations.SerializedName

data class Config(@SerializedName("config") val config: InnerConfig?)
