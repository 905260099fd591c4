/*
 * Holds a Content together with its content type, stream URL and report payload.
 */
package com.jalsalin.tv.networking.models

data class Item(
        val contentType: String,
        val content: Content,
        val streamUrl: String,
        val reportPayload: String)
