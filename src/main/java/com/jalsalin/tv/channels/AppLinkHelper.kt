package com.jalsalin.tv.channels

import android.net.Uri

class AppLinkHelper {

    companion object {
        private const val HOST = "app"
        private const val SCHEMA = "jalsalin"
        private const val SCHEMA_URI_PREFIX = "$SCHEMA://$HOST/"

        private val OPEN = "open"
        private val URI_OPEN = SCHEMA_URI_PREFIX + OPEN

        fun buildBrowseUri(id: String): Uri = Uri.parse(URI_OPEN).buildUpon()
                .appendPath(id)
                .build()

        fun launchUri(): Uri = Uri.parse(SCHEMA_URI_PREFIX)
    }

}
