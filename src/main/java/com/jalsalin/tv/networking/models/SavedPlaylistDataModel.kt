/*
 * Holds one saved playlist as read from JSON by Gson. Each field is bound to the key named in its
 * SerializedName annotation, so a Kotlin name can change without changing the wire key. Playlist
 * entries are kept as a list of SavedPlaylistTracksModel. Implementing Serializable lets the whole
 * object be written with Java serialization.
 */
package com.jalsalin.tv.networking.models

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * The Boolean flags are declared non-null, while ids, names, timestamps, duration and urls are
 * nullable. Callers can read the flags directly but must handle null for the other values.
 */
data class SavedPlaylistDataModel(
    @SerializedName("id"      ) val id                : String?,
    @SerializedName("userId"  ) val userId            : String?,
    @SerializedName("name"    ) val name              : String?,
    @SerializedName("duration") val duration          : Double?,
    @SerializedName("dateCreated") val dateCreated       : Long?,
    @SerializedName("lastUpdated") val lastUpdated       : Long?,
    @SerializedName("author"  ) val author            : String?,
    @SerializedName("type"    ) val type              : String?,
    @SerializedName("reportingKey") val reportingKey      : String?,
    @SerializedName("slug"    ) val slug              : String?,
    @SerializedName("writeable") val writeable         : Boolean,
    @SerializedName("deletable") val deletable         : Boolean,
    @SerializedName("renameable") val renameable         : Boolean,
    @SerializedName("followable") val followable         : Boolean,
    @SerializedName("followed") val followed          : Boolean,
    @SerializedName("curated" ) val curated           : Boolean,
    @SerializedName("shareable" ) val shareable         : Boolean,
    @SerializedName("prepopulated" ) val prepopulated      : Long?,
    @SerializedName("premium" ) val premium           : Boolean,
    @SerializedName("tracks"  ) val tracks            : List<SavedPlaylistTracksModel>,
    @SerializedName("urls"    ) val urls              : PlaylistUrlModel?

) : Serializable
