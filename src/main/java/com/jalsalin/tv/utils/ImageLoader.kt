/*
 * Wraps Glide image requests so that nothing is loaded into a null ImageView or through an
 * Activity that is finishing. Both loaders pass through canLoadImage first, which is why the later
 * !! cannot throw. The tile loader also fixes the requested size at 240 by 320 pixels, shows the
 * placeholder drawable while loading and turns off Glide's transition animation.
 */
package com.jalsalin.tv.utils

import android.app.Activity
import android.content.Context
import androidx.annotation.DrawableRes
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import timber.log.Timber

object ImageLoader {
    private const val CONTENT_TILE_IMAGE_WIDTH = 240
    private const val CONTENT_TILE_IMAGE_HEIGHT = 320

    fun load(context: Context, uri: String, imageView: ImageView?) {
        if (canLoadImage(context, imageView)) {
            Glide.with(context)
                .load(uri)
                .into(imageView!!)
        }
    }

    fun loadContentTileWithPlaceHolder(
            context: Context,
            uri: String?,
            @DrawableRes placeholder: Int,
            imageView: ImageView?
    ) {
        if (canLoadImage(context, imageView)) {
            Glide.with(context)
                .load(uri)
                .apply(
                    RequestOptions()
                        .override(CONTENT_TILE_IMAGE_WIDTH, CONTENT_TILE_IMAGE_HEIGHT)
                        .placeholder(placeholder)
                        .dontAnimate()
                )
                .into(imageView!!)
        }
    }

    /**
     * The checks run in order, so a null view is reported even when the context is also a
     * finishing Activity.
     */
    private fun canLoadImage(
            context: Context,
            imageView: ImageView?
    ): Boolean {
        when {
            imageView == null -> {
                Timber.w("Cannot load image into a null ImageView")
                return false
            }
            context is Activity && context.isFinishing -> {
                Timber.w("Cannot load image using a destroyed activity")
                return false
            }
            else -> return true
        }
    }
}
