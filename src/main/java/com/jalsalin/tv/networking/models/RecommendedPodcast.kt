/*
 * Models one recommended podcast. Its image address comes from the podcast content type, the id, a
 * fixed "center" gravity and the upper-cased country code.
 */
package com.jalsalin.tv.networking.models

import com.jalsalin.tv.COUNTRY_CODE
import com.jalsalin.tv.metadata.ContentType

/**
 * Instances arrive in the podcasts list of RecommendedPodcastsResponse.
 */
data class RecommendedPodcast(
    val id: Int,
    val title: String,
    val description: String,
    val lastUpdated: Long,
    val slug: String,
    val isExternal: Boolean,
    val imageUrl: String?,
    val subtitle: String?
) {
    /**
     * Rebuilt on every read from id and COUNTRY_CODE; imageUrl is not used here.
     */
    val imageUri: String
    get() = String.format(
            "http://img.example/v3/catalog/%1\$s/%2\$s?stay=1&ops=gravity(\"%3\$s\")&locale=en-%4\$s",
            ContentType.PODCAST.value,
            this.id,
            "center",
            COUNTRY_CODE.toUpperCase()
        )

}
