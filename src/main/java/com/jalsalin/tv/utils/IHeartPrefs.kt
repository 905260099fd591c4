/*
 * Persists app settings and playback state in the shared Prefs instance, each accessor reading or
 * writing one fixed key from the companion object with a default for missing values. Identifiers
 * are created lazily: the first read of externalUUID or deviceID generates a value and stores it,
 * so later reads return the same one. The most recent auto-play item is stored as Gson JSON, along
 * with a flag telling whether its id is in the user's library. saveMostRecent writes both only
 * while auto-play is enabled.
 */
package com.jalsalin.tv.utils

import android.support.v4.media.MediaMetadataCompat
import com.jalsalin.tv.gson
import com.jalsalin.tv.media.MyLibraryTracker
import com.jalsalin.tv.models.AutoPlayItem
import java.util.UUID
import org.json.JSONException
import org.json.JSONObject
import timber.log.Timber

class IHeartPrefs {
    /**
     * Resolved on first use, so constructing this class does not touch Prefs.instance.
     */
    private val PREFS: Prefs by lazy { Prefs.instance }

    fun clearAll() {
        PREFS.clearAll()
    }

    fun autoPlay(): Boolean {
        return PREFS.get(PREF_ALLOW_AUTO_PLAY, PREF_ALLOW_AUTO_PLAY_DEFAULT)
    }

    fun mostRecentContentIsSaved(): Boolean {
        return PREFS.get(
            PREF_MOST_RECENT_ITEM_SAVED,
            PREF_MOST_RECENT_ITEM_SAVED_DEFAULT
        )
    }

    fun externalUUID(): String {
        // The also block belongs to the elvis fallback, so a new UUID is saved only when none is
        // stored yet.
        return PREFS.get(PREF_EXTERNAL_UUID, null as String?) ?: UUID.randomUUID()
            .toString()
            .also {
                PREFS.save(PREF_EXTERNAL_UUID, it)
            }
    }

    fun deviceID(): Int {
        // Zero, the default, means unset: a stored 0 is replaced by a random value, which is then
        // saved, while any non-zero value is returned as is.
        return PREFS.get(PREF_DEVICE_ID, 0)
            .takeIf { it != 0 } ?: Helpers.random(Int.MAX_VALUE)
            .also {
                PREFS.save(PREF_DEVICE_ID, it)
            }
    }

    fun saveMostRecent(mediaMetadata: MediaMetadataCompat) {
        if(autoPlay()) {
            val autoPlayItem = AutoPlayItem(mediaMetadata)

            // The flag is reset to false before the library check, so a true left from the
            // previous item does not carry over to this one.
            saveMostRecentContent(autoPlayItem)
            saveMostRecentContentIsSaved(false)

            MyLibraryTracker.savedMediaItemIds.forEach {
                if (autoPlayItem.id == it) {
                    saveMostRecentContentIsSaved(true)
                }
            }
        }
    }

    fun saveMostRecentContent(autoPlayItem: AutoPlayItem) {
        PREFS.remove(PREF_MOST_RECENT_ITEM)

        PREFS.save(
            PREF_MOST_RECENT_ITEM,
            gson.toJson(autoPlayItem, AutoPlayItem::class.java)
        )
    }

    fun saveMostRecentContentIsSaved(isSaved: Boolean) {
        PREFS.remove(PREF_MOST_RECENT_ITEM_SAVED)

        PREFS.save(
            PREF_MOST_RECENT_ITEM_SAVED,
            isSaved
        )
    }

    fun mostRecent(): AutoPlayItem? {
        // Returns null for a missing or empty value, for text that is not valid JSON, and for JSON
        // without a "metadata" field; only after these checks is the data handed to Gson.
        val data = PREFS.get(PREF_MOST_RECENT_ITEM, "")
        if (data.isNullOrEmpty()) return null

        try {
            val jsonObject = JSONObject(data)
            if (!jsonObject.has("metadata")) {
                Timber.d("The auto play item has no metadata")
                return null
            }
        } catch (e: JSONException) {
            return null
        }

        return gson.fromJson(
            data,
            AutoPlayItem::class.java
        )
    }

    /**
     * These strings are the stored key names, so renaming one makes values saved under the old
     * name unreachable.
     */
    companion object {
        const val PREF_MOST_RECENT_ITEM = "most_recent_auto_play_item"
        const val PREF_MOST_RECENT_ITEM_SAVED = "most_recent_item_saved"

        const val PREF_MOST_RECENT_ITEM_SAVED_DEFAULT = false

        const val PREF_ALLOW_AUTO_PLAY = "allow_autoplay"

        const val PREF_ALLOW_AUTO_PLAY_DEFAULT = true

        const val PREF_FIFTEEN_SECOND_REPORT_STATION_ID =
            "fifteen_second_report_station_id"

        const val PREF_USER_PRODUCT_ID = "user_product_id"

        const val PREF_IS_USER_ANON = "is_user_anon"

        const val PREF_EXTERNAL_UUID = "external_uuid"

        const val PREF_LAST_PLAYED_POSITION = "last_played_position"

        const val PREF_DEVICE_ID = "device_id"
    }


    /**
     * Defaults to true when never set; the JvmName gives Java callers setUserIsAnon instead of the
     * default setter name.
     */
    @set:JvmName("setUserIsAnon")
    var isUserAnon: Boolean
        get() = PREFS.get(PREF_IS_USER_ANON, true)

        set(value) = PREFS.save(PREF_IS_USER_ANON, value)

    var lastPlayedPosition: Long
        get() = PREFS.get(PREF_LAST_PLAYED_POSITION, 0L)

        set(startTime) = PREFS.save(PREF_LAST_PLAYED_POSITION, startTime)

    fun getSaveFifteenSecondReportId(): String =
        PREFS.get(PREF_FIFTEEN_SECOND_REPORT_STATION_ID, "") ?: ""

    fun saveFifteenSecondReportId(stationId: String) {
        PREFS.save(PREF_FIFTEEN_SECOND_REPORT_STATION_ID, stationId)
    }

    fun getUserProductId(): String = PREFS.get(PREF_USER_PRODUCT_ID, "") ?: ""

    fun saveUserProductId(productId: String) {
        PREFS.save(PREF_USER_PRODUCT_ID, productId)
    }

    fun disableAutoPlay() {
        PREFS.save(PREF_ALLOW_AUTO_PLAY, false)
    }

    fun enableAutoPlay() {
        PREFS.save(PREF_ALLOW_AUTO_PLAY, true)
    }
}
