/*
 * Gson-mapped link holding a name, description, target string and nested device and web Urls.
 */
package com.jalsalin.tv.networking.models.activities

import com.google.gson.annotations.SerializedName

data class Link(
    @SerializedName("description")
    val description: String,
    @SerializedName("name")
    val name: String,
    @SerializedName("target")
    val target: String,
    @SerializedName("urls")
    val urls: Urls
)
