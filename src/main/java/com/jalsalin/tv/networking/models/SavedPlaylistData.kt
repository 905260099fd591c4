/*
 * Gson fills this Serializable holder from the keys hasUserGeneratedPlaylists and data. Because
 * data is nullable, callers must handle a missing list.
 */
package com.jalsalin.tv.networking.models

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class SavedPlaylistData(
    @SerializedName("hasUserGeneratedPlaylists")
    val hasUserGeneratedPlaylists: Boolean,
    @SerializedName("data")
    val data: List<SavedPlaylistDataModel>?
) : Serializable
