/*
 * Pairs a title string resource with a mutable copy of the given items.
 */
package com.jalsalin.tv.mylibrary

import androidx.annotation.StringRes

import com.jalsalin.tv.models.MediaItem

class MyLibraryRow(@StringRes stringRes: Int, items: List<MediaItem>) {
    @StringRes val title: Int = stringRes
    val items: MutableList<MediaItem> = items.toMutableList()
}
