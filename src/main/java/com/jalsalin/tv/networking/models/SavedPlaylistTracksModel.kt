/*
 * Pairs an entry id with an optional numeric trackId for one entry in a saved playlist.
 */
package com.jalsalin.tv.networking.models

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class SavedPlaylistTracksModel(
    @SerializedName("id"      ) val id      : String?,
    @SerializedName("trackId" ) val trackId : Int?
): Serializable
