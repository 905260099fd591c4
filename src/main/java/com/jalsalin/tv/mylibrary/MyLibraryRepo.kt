/*
 * Keeps the library in one process-wide LiveData shared by all observers. save and remove each
 * build a new row list and assign it through setValue, so they must run on the main thread. Both
 * do nothing until some list has been set. The row to change is the one whose title matches the
 * item's content type.
 */
package com.jalsalin.tv.mylibrary

import androidx.lifecycle.MutableLiveData
import androidx.annotation.StringRes

import com.jalsalin.tv.R
import com.jalsalin.tv.metadata.ContentType
import com.jalsalin.tv.models.MediaItem

object MyLibraryRepo {

    val data: MutableLiveData<List<MyLibraryRow>> by lazy { MutableLiveData<List<MyLibraryRow>>() }

    fun save(item: MediaItem) {
        val result = ArrayList<MyLibraryRow>()
        // items is the existing row's own list and is changed in place; the new MyLibraryRow then
        // copies it.
        val value = data.value ?: return
        value.forEach {
            val items = it.items
            if (it.title == titleResId(item)) {
                // Inserted at index 0, so the most recently saved item shows first.
                items.add(0, item)
            }
            result.add(MyLibraryRow(it.title, items))
        }
        data.value = result
    }

    fun remove(item: MediaItem) {
        val result = ArrayList<MyLibraryRow>()
        val value = data.value ?: return
        value.forEach { row ->
            val items = row.items
            if (row.title == titleResId(item)) {
                // Every item with an equal media id is removed; they are collected first so the
                // list is not modified while it is being iterated.
                val itemsToRemove = row.items.filter { MediaItem.isMediaIdEqual(it.id, item.id) }
                itemsToRemove.forEach { items.remove(it) }
            }
            result.add(MyLibraryRow(row.title, items))
        }
        data.value = result
    }

    @StringRes
    private fun titleResId(item: MediaItem) = when (item.type) {
        ContentType.LIVE -> R.string.my_library_stations
        ContentType.TRACK, ContentType.PLAYLIST -> R.string.my_library_playlists
        ContentType.ARTIST -> R.string.my_library_artists
        ContentType.PODCAST -> R.string.my_library_podcasts
        else -> 0
    }
}
