/*
 * Gson model that reads the single JSON flag "onDemand".
 */
package com.jalsalin.tv.search

import com.google.gson.annotations.SerializedName

data class PlaybackRights(
    @SerializedName("onDemand") val onDemand: Boolean
)
