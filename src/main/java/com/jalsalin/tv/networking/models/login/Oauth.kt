/*
 * Holds one entry of the oauths list; the JSON key "oauthUuid" fills the property email.
 */
package com.jalsalin.tv.networking.models.login

import com.google.gson.annotations.SerializedName

data class Oauth(
    @SerializedName("oauthUuid")
    val email: String
)
