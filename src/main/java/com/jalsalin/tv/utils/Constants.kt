/*
 * Groups the app's fixed values in nested singleton objects: API limits and header strings,
 * image-server URL templates, reporting event names, media metadata keys, tracking settings and
 * player timings. Most are const val, so the compiler copies them into each call site. The
 * exceptions are IHEART_PROVIDER_NAMES, a shared array, and TRITON_VID, a getter that reads
 * PROFILE_ID on each access. There is no state to set up and no call order to keep.
 */
package com.jalsalin.tv.utils

import com.jalsalin.tv.PROFILE_ID

object Constants {
    object Api {
        const val FOR_YOU_LIMIT = 30
        const val RECENT_PLAYED_LIMIT = 4
        const val RECENT_PLAYED_CAMPAIGN_ID = "playlist_collections"
        const val PLAYLIST_LIMIT = 200
        const val SAVED_RADIO_LIMIT = 200
        const val FOLLOWED_PODCASTS_LIMIT = 200
        const val ANON = "anon"
        const val VERSION = "2.0.0"
        const val ANONYMOUS = "ANONYMOUS"
        const val ARTIST2START = "ARTIST2START"
        const val SONG2START = "SONG2START"
        const val DEFAULT_OFFSET = 0
        const val DEFAULT_HARDFILL = 0

        /**
         * Two values joined by a comma in one string, unlike the single values around it.
         */
        const val PARAM_LIVE_RADIO = "LIVE,RADIO"
        const val DEFAULT_COUNTRY_CODE = "us"

        const val SORT_LAST_PLAYED = "LAST_PLAYED"

        const val INVALID_EXPIRATION_DATE = "December 31, 1969"
        const val STATUS_PUBLISHED = "published"

        const val SHOULD_CACHE_RESPONSE = "SHOULD-CACHE"
        //CACHE TIME IN SECONDS
        const val CACHE_TIME_IN_SECONDS = 600

        // Api Headers
        const val HEADER_PROFILE_ID = "X-IHR-Profile-ID"
        const val HEADER_SESSION_ID = "X-IHR-Session-ID"
        /**
         * Built by a template from SHOULD_CACHE_RESPONSE, giving "SHOULD-CACHE:1" in name:value
         * form. Because both are const, the value is fixed at compile time and follows any rename
         * of the base constant.
         */
        const val HEADER_SHOULD_CACHE = "${SHOULD_CACHE_RESPONSE}:1"

        // Station type
        const val STATION_TYPE_COLLECTION = "COLLECTION"

        /**
         * An array cannot be a const val, so this is a plain val created when Api is first loaded.
         * Every reader shares this one instance.
         */
        val IHEART_PROVIDER_NAMES =
            arrayOf("Clear Channel", "Clear Channel Digital", "jalsaLin")
    }

    object StationType {
        const val LR = "LR"
        const val CR = "CR"
    }

    object MediaServer {
        /**
         * Takes six positional arguments, and the escaped dollar signs stop Kotlin from reading $s
         * as a template. For example, format(URL, a, b, CENTER, SIZE_320, SIZE_240,
         * DEFAULT_COUNTRY_CODE) ends in gravity("center"),fit(320,240)&locale=en-us.
         */
        const val URL =
            "http://images.example/v3/catalog/%1\$s/%2\$s?stay=1&ops=gravity(\"%3\$s\"),fit(%4\$s,%5\$s)&locale=en-%6\$s"

        /**
         * The blur value takes position 4, so the locale moves to position 5 and callers pass five
         * arguments.
         */
        const val URL_BLUR =
            "http://images.example/v3/catalog/%1\$s/%2\$s?stay=1&ops=gravity(\"%3\$s\"),blur(%4\$s)&locale=en-%5\$s"

        /**
         * Drops the fit step, leaving four arguments with the locale at position 4.
         */
        const val URL_NO_FIT =
            "http://images.example/v3/catalog/%1\$s/%2\$s?stay=1&ops=gravity(\"%3\$s\")&locale=en-%4\$s"

        const val CENTER = "center"

        const val SIZE_240 = "240"
        const val SIZE_320 = "320"
    }

    object Reporting {
        const val DONE_REPORT = "Done"
        const val SKIP_REPORT = "Skip Report"
        const val START_REPORT = "Start"
        const val FIFTEEN_SECOND_REPORT = "15"
        const val APP_CLOSE_REPORT = "AppClose"

        const val AUDIO_FOCUS_LOSS = "AudioFocusLoss"
        const val STATION_CHANGE = "Station Change"

        /**
         * SOURCE retention means the compiler discards this annotation, so it cannot be found by
         * reflection at runtime.
         */
        @Retention(AnnotationRetention.SOURCE)
        annotation class ReportingType

        const val REPORTING_PAYLOAD = "reporting_payload"
    }

    object MediaKeys {
        const val STREAM = "iheart.STREAM"
        const val OWNED_AND_OPERATED = "iheart.OWNED_AND_OPERATED"
        const val MEDIA_ID = "iheart.MEDIA_ID"
        const val SUBCONTENT_ID = "iheart.SUBCONTENT_ID"
        const val PODCAST_EPISODE_ID = "iheart.PODCAST_EPISODE_ID"
        const val BACKUP_IMAGE_URL = "iheart.BACKUP_IMAGE_URL"
        const val COLLECTION_TITLE = "iheart.COLLECTION_TITLE"
        const val COLLECTION_ID = "iheart.COLLECTION_ID"
        const val PLAYLIST_OWNER_ID = "iheart.PLAYLIST_OWNER_ID"
        const val SONG_ID = "iheart.SONG_ID"
        const val USER_STATION_ID = "iheart.USER_STATION_ID"
        const val IMAGE_URL = "iheart.IMAGE_URL"
        const val TRACK_TITLE = "iheart.TRACK_TITLE"
        const val CONTENT_TYPE = "iheart.CONTENT_TYPE"
        const val MEDIA_DETAILS = "iheart.MEDIA_DETAILS"
    }

    object SubscriptionSources {
        const val ROKU = "ROKU"
        const val GOOGLE = "GOOGLE"
        const val APPLE = "APPLE"
        const val NAPSTER = "NAPSTER"
        const val AMAZON = "AMAZON"
    }

    object TritonConfig {
        const val CUSTOM_RADIO_SID = 20731
        const val PODCAST_SID = 23049
        /**
         * A getter rather than a stored value, so each read returns PROFILE_ID as it is at that
         * moment.
         */
        val TRITON_VID: String get() = PROFILE_ID
        const val BASE_URL = "https://lt110.tritondigital.com"
        const val PING_DELAY = 60000L
        /**
         * 3 * 60000L is 180,000 ms, three times PING_DELAY. The L suffix keeps the product a Long.
         */
        const val LISTENING_SESSION_RESTART = 3 * 60000L
    }

    object IntentActions {
        const val ACTION_PLAY = "com.clearchannel.jalsalin.ACTION_PLAY"
    }

    object IntentExtras {
        const val EXTRA_MEDIA_ITEM = "com.clearchannel.jalsalin.MEDIA_ITEM"
    }

    object RequestCodes {
        const val REQUEST_CODE_SUBSCRIPTION = 29
    }

    object FamilyApp {
        const val PACKAGE_NAME = "com.jalsalin.family.tv"
        const val STORE_LINK = "amzn://apps/android?asin=APP_ASIN_PLACEHOLDER"
    }

    object AccountType {
        const val PLUS = "PLUS"
        const val PREMIUM = "PREMIUM"
        const val ANONYMOUS = "ANONYMOUS"
    }

    object PlayerValues {
        /**
         * Private, but its value is copied into both public timeouts, so changing it moves both
         * together.
         */
        private const val PLAYER_TIMEOUT = 10_000
        const val DEFAULT_CONNECT_TIMEOUT_MILLIS = PLAYER_TIMEOUT
        const val DEFAULT_READ_TIMEOUT_MILLIS = PLAYER_TIMEOUT

        const val UPDATE_PROGRESS_DELAY = 500L                  // Milliseconds
        const val FAST_FWD_VALUE = 30_000                       // Milliseconds
        const val REWIND_VALUE = 15_000                         // Milliseconds
        /**
         * 3 * 60_000L is 180,000 ms.
         */
        const val EXPAND_DIM_TIMER = 3 * 60_000L                // Milliseconds
    }

    object Recommendations {
        const val NUM_RECOMMENDATIONS = 4
        const val LRRM = "LRRM"
        const val TOP_100_PODCASTS_ID = "132"
        /**
         * Several ids passed as one comma-separated string.
         */
        const val NON_OO_GENRE_ID = "16,18,5,6"
    }

    object RecentlyPlayed {
        /**
         * Independent of RECENT_PLAYED_LIMIT and NUM_RECOMMENDATIONS even though all three are 4,
         * so changing one leaves the others as they are.
         */
        const val NUM_TO_DISPLAY = 4
    }
}
