/*
 * Loads an item's artwork synchronously through Glide, capped at 225 by 225 pixels, and wraps it
 * in AlbumArt. The get call blocks the calling thread until loading ends. A bitmap that still
 * exceeds the bounds is scaled down with its aspect ratio kept. Any exception or null bitmap gives
 * AlbumArt(null).
 */
package com.jalsalin.tv.utils

import android.content.Context
import android.graphics.Bitmap

import com.bumptech.glide.Glide
import com.jalsalin.tv.app
import com.jalsalin.tv.models.AlbumArt
import com.jalsalin.tv.models.MediaItem

object NowPlayingAlbumArt {
    private const val ALBUM_THUMBNAIL_SIZE = 225

    fun getThumbnail(item: MediaItem): AlbumArt {
        return try {
            val cover =
                Glide.with(app as Context).asBitmap()
                    .load(item.getImageUrl())
                    .submit(ALBUM_THUMBNAIL_SIZE, ALBUM_THUMBNAIL_SIZE).get()
            if (cover != null) {
                // A bitmap already inside the bounds is used unchanged.
                if (cover.width <= ALBUM_THUMBNAIL_SIZE && cover.height <= ALBUM_THUMBNAIL_SIZE) {
                    AlbumArt(cover)
                } else {
                    AlbumArt(
                        resize(cover, ALBUM_THUMBNAIL_SIZE, ALBUM_THUMBNAIL_SIZE)
                    )
                }
            } else {
                AlbumArt(null)
            }
        } catch (e: Exception) {
            AlbumArt(null)
        }
    }

    private fun resize(image: Bitmap, maxWidth: Int, maxHeight: Int): Bitmap {
        var toReturn = image
        // Non-positive bounds return the original bitmap.
        if (maxHeight > 0 && maxWidth > 0) {
            val width = image.width
            val height = image.height
            val ratioBitmap = width.toFloat() / height.toFloat()
            val ratioMax = maxWidth.toFloat() / maxHeight.toFloat()

            var finalWidth = maxWidth
            var finalHeight = maxHeight
            // A 450x300 bitmap has ratio 1.5, above the bound ratio 1.0, so its height becomes
            // 225/1.5 = 150, giving 225x150; a 300x450 bitmap gets width 150, giving 150x225.
            if (ratioMax > ratioBitmap) {
                finalWidth = (maxHeight.toFloat() * ratioBitmap).toInt()
            } else {
                finalHeight = (maxWidth.toFloat() / ratioBitmap).toInt()
            }
            toReturn = Bitmap.createScaledBitmap(image, finalWidth, finalHeight, true)
            return toReturn
        } else {
            return toReturn
        }
    }
}
