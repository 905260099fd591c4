/*
 * Holds one podcast episode entry as read from JSON by Gson, with each annotated field bound to
 * the key named in its annotation.
 */
package com.jalsalin.tv.networking.models

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Being Serializable lets an instance pass through Java object serialization; contentType has no
 * annotation, so Gson matches it by its own field name.
 */
data class PodcastDataModel(
    @SerializedName("id")
    val id: Int,
    @SerializedName("podcastId")
    val podcastId: Int,
    @SerializedName("title")
    val title: String,
    @SerializedName("duration")
    val duration: Int,
    @SerializedName("description")
    val description: String,
    @SerializedName("startDate")
    val startDate: Long,
    @SerializedName("lastUpdated")
    val lastUpdated: Long,
    @SerializedName("isExplicit")
    val isExplicit: Boolean,
    @SerializedName("isExternal")
    val isExternal: Boolean,
    @SerializedName("secondsPlayed")
    val secondsPlayed: Int,
    val contentType: String
) : Serializable
