/*
 * Holds one JSON record parsed by Gson. Each property is bound through @SerializedName to a key
 * spelled like the property, so renaming the Kotlin property keeps the JSON mapping. It has no
 * logic and nests a list of Content records.
 */
package com.jalsalin.tv.models

import com.google.gson.annotations.SerializedName

/**
 * Gson fills fields reflectively, so a missing key can leave a non-null String or List property
 * holding null. Only content, description, imagePath and name are declared nullable.
 */
data class Hit(
        @SerializedName("artistName")
        val artistName: String,
        @SerializedName("content")
        val content: List<Content>?,
        @SerializedName("description")
        val description: String?,
        @SerializedName("deviceLink")
        val deviceLink: String,
        @SerializedName("favorite")
        val favorite: Boolean,
        @SerializedName("id")
        val id: String,
        @SerializedName("imagePath")
        val imagePath: String?,
        @SerializedName("lastModifiedDate")
        val lastModifiedDate: Long,
        @SerializedName("lastPlayedDate")
        val lastPlayedDate: Long,
        @SerializedName("link")
        val link: String,
        @SerializedName("name")
        val name: String?,
        @SerializedName("playCount")
        val playCount: Int,
        @SerializedName("registeredDate")
        val registeredDate: Long,
        @SerializedName("seedArtistId")
        val seedArtistId: Int,
        @SerializedName("seedProfileId")
        val seedProfileId: Int,
        @SerializedName("slug")
        val slug: String,
        @SerializedName("stationType")
        val stationType: String,
        @SerializedName("thumbsDown")
        val thumbsDown: List<Int>,
        @SerializedName("thumbsUp")
        val thumbsUp: List<Int>,
        @SerializedName("variety")
        val variety: String
)
