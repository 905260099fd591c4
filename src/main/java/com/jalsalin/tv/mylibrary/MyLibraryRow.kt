package com.jalsalin.tv.mylibrary

import androidx.annotation.StringRes

import com.jalsalin.tv.models.MediaItem

/**
 * The title is a string resource id and also serves as the key that matches items to rows.
 */
class MyLibraryRow(@StringRes title: Int, items: MutableList<MediaItem>) {
    @StringRes val title: Int = title
    val items: MutableList<MediaItem> = items
}
