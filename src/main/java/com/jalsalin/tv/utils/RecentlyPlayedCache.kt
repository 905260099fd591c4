/*
 * Keeps the last few played media items, newest first, as a Gson JSON list in the app's files
 * directory. save reads the list through get, puts the item at the front and writes back at most
 * MAX_SIZE entries. get returns an empty list when the file is missing or unreadable.
 */
package com.jalsalin.tv.utils

import com.google.gson.reflect.TypeToken
import com.jalsalin.tv.app
import com.jalsalin.tv.gson
import com.jalsalin.tv.models.MediaItem
import java.io.File
import timber.log.Timber

object RecentlyPlayedCache {

    private const val MAX_SIZE = 4

    private val RECENTLY_PLAYED = File(app.filesDir, "recently_played.json")

    fun clear(): Boolean {
        return RECENTLY_PLAYED.delete()
    }

    fun save(item: MediaItem) {

        // Make sure recently played radios are sorted in order of last played
        val recentRadios = get().apply {
            // Drops the earlier entry with the same id, so replaying an item moves it to the
            // front: after [A, B, C, D], playing C gives [C, A, B, D].
            val index = indexOfLast { it.item.id == item.id }
            if (index != -1) {
                removeAt(index)
            }
        }

        recentRadios.add(
            0,
            RecentlyPlayedItem(
                time = System.currentTimeMillis(),
                item = item.clone().apply { isActive = false }
            ))

        RECENTLY_PLAYED.writeText(
            gson.toJson(
                if (recentRadios.size > MAX_SIZE) {
                    recentRadios.subList(0, MAX_SIZE)  // only save a handful of radios recently played
                } else {
                    recentRadios
                }
            )
        )
    }

    fun get(): MutableList<RecentlyPlayedItem> {
        val array: MutableList<RecentlyPlayedItem> = mutableListOf()
        if (RECENTLY_PLAYED.exists()) {
            try {
                val list = gson.fromJson<List<RecentlyPlayedItem>>(
                    RECENTLY_PLAYED.readText(),
                    object : TypeToken<List<RecentlyPlayedItem>>() {}.type
                )
                for (item in list) item.item.isActive = false
                array.addAll(list)
            } catch (e: Exception) {
                Timber.e(e, "Error reading $RECENTLY_PLAYED")
            }
        }

        return if (array.size > MAX_SIZE) array.subList(0, MAX_SIZE) else array
    }
}
