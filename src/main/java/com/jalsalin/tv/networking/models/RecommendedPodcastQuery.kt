/*
 * Wraps GraphQL query text that asks for a site's default_podcasts setting, selecting the site by
 * stream id.
 */
package com.jalsalin.tv.networking.models

import com.jalsalin.tv.models.MediaItem

data class RecommendedPodcastQuery(val query: String) {
    companion object {
        /**
         * Delegates with the item's id, so both overloads produce identical text for the same id.
         */
        fun from(item: MediaItem): RecommendedPodcastQuery {
            return from(item.id)
        }

        /**
         * The id is spliced in unquoted, e.g. id 42 gives site(select:{stream:42}). The fragment
         * on SiteConfig reaches general.default_podcasts.
         */
        fun from(id: String): RecommendedPodcastQuery {
            return RecommendedPodcastQuery(
                "query{" +
                        "site(select:{" + "stream:$id" + "}){" +
                        "config{" +
                        "config{" +
                        "  ... on SiteConfig{" +
                        "general{" +
                        "default_podcasts" +
                        "}" +
                        "}" +
                        "}" +
                        "}" +
                        "}" +
                        "}"
            )
        }
    }
}
