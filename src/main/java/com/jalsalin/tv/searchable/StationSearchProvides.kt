/*
 * Answers system search requests by running a blocking repository search and turning each returned
 * result into one row of a MatrixCursor. query routes the URI through the shared URI_MATCHER, and
 * both the "station" path and the suggestion-query paths end up in suggestions, with the search
 * term taken from the first selection argument. Each row holds display text, an image URL and the
 * result's media item serialized as JSON, so that a chosen suggestion can be rebuilt from the
 * intent's extra data. getType maps the same match codes to MIME types, and all writes are
 * rejected.
 */
package com.jalsalin.tv.searchable

import android.app.SearchManager
import android.content.ContentProvider
import android.content.ContentResolver
import android.content.ContentValues
import android.content.UriMatcher
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.provider.BaseColumns

import com.jalsalin.tv.gson
import com.jalsalin.tv.repositories.SearchRepository
import com.jalsalin.tv.search.Station
import com.jalsalin.tv.search.toMediaItem

import timber.log.Timber

/**
 * Android content provider that supplies search results ([Station]s, artists, tracks, podcasts and
 * playlists) as system search suggestions.
 */
class StationSearchProvides : ContentProvider() {

    /**
     * Nothing is set up here: the matcher is built in the companion, and each query creates its
     * own repository.
     */
    override fun onCreate(): Boolean {
        return true
    }

    override fun query(
        uri: Uri,
        projection: Array<out String>?,
        selection: String?,
        selectionArgs: Array<out String>?,
        sortOrder: String?
    ): Cursor? {
        // Routes on the code the matcher assigns; a URI that fits no registered pattern yields
        // NO_MATCH and falls to the else branch, which throws.
        return when (URI_MATCHER.match(uri)) {
            SEARCH_WORDS -> {
                Timber.d("URI match: $SEARCH_WORDS")
                // The search term is carried only in selectionArgs, not in the URI path, so a
                // missing or empty array is rejected rather than answered with an empty cursor.
                if (selectionArgs == null || selectionArgs.isEmpty()) {
                    throw IllegalArgumentException("selectionArgs must be provided for the Uri: $uri")
                }
                // Only the first argument is used, and any further selectionArgs are ignored.
                return search(selectionArgs[0])
            }
            GET_WORD -> {
                Timber.d("URI match: $GET_WORD")
                // Not implemented.
                null
            }
            SEARCH_SUGGEST -> {
                Timber.d("URI match: $SEARCH_SUGGEST")
                if (selectionArgs == null || selectionArgs.isEmpty()) {
                    throw IllegalArgumentException("selectionArgs must be provided for the Uri: $uri")
                }
                // Suggestion URIs, with or without a trailing segment, also take their term from
                // the first selection argument.
                return suggestions(selectionArgs[0])
            }
            REFRESH_SHORTCUT -> {
                Timber.d("URI match: $REFRESH_SHORTCUT")
                // Not implemented.
                null
            }
            else -> throw IllegalArgumentException("Unknown Uri: $uri")
        }
    }

    /**
     * Mirrors the routing in query: directory and item types for the two station paths, the
     * SearchManager suggestion and shortcut types for the others, and an exception for anything
     * unmatched.
     */
    override fun getType(uri: Uri?): String {
        return when (URI_MATCHER.match(uri)) {
            SEARCH_WORDS -> WORDS_MIME_TYPE
            GET_WORD -> DEFINITION_MIME_TYPE
            SEARCH_SUGGEST -> SearchManager.SUGGEST_MIME_TYPE
            REFRESH_SHORTCUT -> SearchManager.SHORTCUT_MIME_TYPE
            else -> throw IllegalArgumentException("Unknown URI: $uri")
        }
    }

    /**
     * The provider is read-only, so insert, update and delete all throw.
     */
    override fun insert(uri: Uri?, values: ContentValues?): Uri {
        throw UnsupportedOperationException()
    }

    override fun update(
        uri: Uri?,
        values: ContentValues?,
        selection: String?,
        selectionArgs: Array<out String>?
    ): Int {
        throw UnsupportedOperationException()
    }

    override fun delete(uri: Uri?, selection: String?, selectionArgs: Array<out String>?): Int {
        throw UnsupportedOperationException()
    }

    /**
     * Full search and suggestions share one row format, so search simply delegates.
     */
    private fun search(query: String): Cursor? {
        Timber.d("search($query)")
        return suggestions(query)
    }

    private fun suggestions(query: String): Cursor? {
        Timber.d("suggestions($query)")

        // Every addRow below must supply its values in COLUMNS order: id, title, subtitle, intent
        // data id, card image, then extra data.
        val cursor = MatrixCursor(COLUMNS)

        try {
            // blockingGet holds the calling thread until the repository's single result arrives,
            // or rethrows its error for the catch below.
            val response = SearchRepository().search(query).blockingGet()
            // Results are appended group by group (stations, artists, tracks, podcasts,
            // playlists), so the cursor keeps that order rather than interleaving the kinds. Each
            // row reuses the item's id as the intent data id.
            response?.let { result ->
                result.results.stations.forEach { station: Station ->
                    cursor.addRow(
                        arrayOf<Any>(
                            // COLUMN_ID
                            station.id,
                            // COLUMN_NAME
                            station.name,
                            // COLUMN_DESCRIPTION
                            station.description,
                            // COLUMN_PLAY_URI
                            station.id,
                            // COLUMN_POSTER_URI
                            station.imageUrl,
                            // extra
                            gson.toJson(station.toMediaItem())
                        )
                    )
                }

                // Artists have no description, so the subtitle column gets an empty string.
                result.results.artists.forEach { artist ->
                    cursor.addRow(
                        arrayOf(
                            // COLUMN_ID
                            artist.id,
                            // COLUMN_NAME
                            artist.name,
                            // COLUMN_DESCRIPTION
                            "",
                            // COLUMN_PLAY_URI
                            artist.id,
                            // COLUMN_POSTER_URI
                            artist.image,
                            // extra
                            gson.toJson(artist.toMediaItem())
                        )
                    )
                }

                // For tracks, the album name fills the title column and the artist name the
                // subtitle; the first value is still the id column.
                result.results.tracks.forEach { track ->
                    cursor.addRow(
                        arrayOf(
                            track.id,
                            // COLUMN_NAME
                            track.albumName,
                            // COLUMN_DESCRIPTION
                            track.artistName,
                            // COLUMN_PLAY_URI
                            track.id,
                            // COLUMN_POSTER_URI
                            track.image,
                            // extra
                            gson.toJson(track.toMediaItem())
                        )
                    )
                }

                // Podcasts map their title and subtitle straight onto the two text columns.
                result.results.podcasts.forEach { podcast ->
                    cursor.addRow(
                        arrayOf(
                            podcast.id,
                            // COLUMN_NAME
                            podcast.title,
                            // COLUMN_DESCRIPTION
                            podcast.subtitle,
                            // COLUMN_PLAY_URI
                            podcast.id,
                            // COLUMN_POSTER_URI
                            podcast.image,
                            // extra
                            gson.toJson(podcast.toMediaItem())
                        )
                    )
                }

                // The playlist poster comes from the nested Urls object rather than from a direct
                // image field.
                result.results.playlists.forEach { playlist ->
                    cursor.addRow(
                        arrayOf(
                            // COLUMN_ID
                            playlist.id,
                            // COLUMN_NAME
                            playlist.name,
                            // COLUMN_DESCRIPTION
                            playlist.description,
                            // COLUMN_PLAY_URI
                            playlist.id,
                            // COLUMN_POSTER_URI
                            playlist.urls.image,
                            // extra
                            gson.toJson(playlist.toMediaItem())
                        )
                    )
                }
            }
        } catch (e: Exception) {
            // Failures are only logged, and the cursor is still returned with whatever rows were
            // added before the error, possibly none.
            Timber.e(e)
        }
        // Always a non-null cursor here, even though the return type allows null.
        return cursor
    }

    companion object {
        /**
         * Every pattern in the matcher is registered under this authority, so a URI under any
         * other authority gets NO_MATCH.
         */
        const val AUTHORITY = "com.jalsalin.tv.searchable.StationSearchProvides"

        /**
         * The MIME type for a directory of search results.
         */
        const val WORDS_MIME_TYPE =
            "${ContentResolver.CURSOR_DIR_BASE_TYPE}/vnd.com.clearchannel.jalsalin.tw"

        /**
         * The MIME type for a single search result.
         */
        const val DEFINITION_MIME_TYPE =
            "${ContentResolver.CURSOR_ITEM_BASE_TYPE}/vnd.com.clearchannel.jalsalin.tw"

        /*
     * Codes returned by the UriMatcher
     */
        private const val SEARCH_WORDS = 0
        /**
         * Several patterns share one code, so the bare and trailing-segment forms of a path route
         * identically in query and getType.
         */
        private const val GET_WORD = 1
        private const val SEARCH_SUGGEST = 2
        private const val REFRESH_SHORTCUT = 3

        private const val IMAGE_WIDTH = 400
        private const val IMAGE_HEIGHT = 270

        /**
         * These positions fix the order of values in every addRow call in suggestions; changing
         * one requires changing all five row builders.
         */
        private val COLUMNS = arrayOf(
            BaseColumns._ID,
            SearchManager.SUGGEST_COLUMN_TEXT_1,
            SearchManager.SUGGEST_COLUMN_TEXT_2,
            SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID,
            SearchManager.SUGGEST_COLUMN_RESULT_CARD_IMAGE,

            // Media item as JSON, passed along as intent extra data
            SearchManager.SUGGEST_COLUMN_INTENT_EXTRA_DATA
        )

        /**
         * Builds the UriMatcher for the provider's search, suggestion and shortcut URIs.
         */
        private fun buildUriMatcher(): UriMatcher {
            // NO_MATCH is what match returns for any URI no pattern fits, such as a path of
            // "other" under this authority.
            val matcher = UriMatcher(UriMatcher.NO_MATCH)
            matcher.addURI(
                AUTHORITY,
                "station",
                SEARCH_WORDS
            )
            // "#" matches a single numeric segment, so "station/42" maps to GET_WORD while
            // "station/abc" matches nothing.
            matcher.addURI(
                AUTHORITY,
                "station/#",
                GET_WORD
            )
            // The bare suggestion path; the next pattern adds a "*" segment so that a trailing
            // segment of any text maps to the same code.
            matcher.addURI(
                AUTHORITY,
                SearchManager.SUGGEST_URI_PATH_QUERY,
                SEARCH_SUGGEST
            )
            matcher.addURI(
                AUTHORITY,
                SearchManager.SUGGEST_URI_PATH_QUERY + "/*",
                SEARCH_SUGGEST
            )
            // Shortcut refresh URIs are registered in the same bare and trailing-segment pair as
            // suggestions.
            matcher.addURI(
                AUTHORITY,
                SearchManager.SUGGEST_URI_PATH_SHORTCUT,
                REFRESH_SHORTCUT
            )
            matcher.addURI(
                AUTHORITY,
                SearchManager.SUGGEST_URI_PATH_SHORTCUT + "/*",
                REFRESH_SHORTCUT
            )
            return matcher
        }

        /**
         * Built once when the companion initializes and then shared by query and getType;
         * buildUriMatcher reads only const values, so it can run during that initialization.
         */
        private val URI_MATCHER = buildUriMatcher()
    }
}
