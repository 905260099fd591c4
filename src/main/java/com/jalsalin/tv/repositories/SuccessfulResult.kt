/*
 * A Result subtype that carries content rows, carousel media items and library rows together.
 */
package com.jalsalin.tv.repositories

import com.jalsalin.tv.models.ContentRow
import com.jalsalin.tv.models.MediaItem
import com.jalsalin.tv.mylibrary.MyLibraryRow

class SuccessfulResult(
    val content: List<ContentRow>,
    val carousel: List<MediaItem>,
    val library: List<MyLibraryRow>
) : Result()
