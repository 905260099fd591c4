/*
 * Gson fills a profile with name, email and nested preferences, and any field missing from the
 * JSON stays null.
 */
package com.jalsalin.tv.networking.models.profile

import com.google.gson.annotations.SerializedName

data class Profile(
    @SerializedName("preferences")
    val preferences: Preferences?,
    @SerializedName("name")
    val name: String?,
    @SerializedName("email")
    val email: String?
)
