/*
 * Collects stateless extension helpers used across the TV app: unit conversion and inflation on
 * Context, package lookup, drawable-to-bitmap and average-color extraction, hashing and HTML
 * parsing of strings, refreshing Leanback row adapters, reading state from a media controller,
 * view visibility and fade animations, and mapping media-session metadata into a MediaItem. The
 * functions share no state and each reads only its receiver and arguments. toBitmap, fadeIn and
 * fadeOut do change the drawable or view they are called on.
 */
package com.jalsalin.tv.utils

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import androidx.annotation.ColorInt
import androidx.annotation.IdRes
import androidx.annotation.LayoutRes
import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.ListRow
import androidx.leanback.widget.ObjectAdapter
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.text.Html
import android.text.Spanned
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator

import com.jalsalin.tv.metadata.ContentType
import com.jalsalin.tv.models.MediaItem

import java.security.MessageDigest

/**
 * Defaults to inflating with no parent and no attachment, so the root tag's layout params are not
 * applied unless a container is passed.
 */
fun Context.inflate(@LayoutRes resource: Int, container: ViewGroup? = null, attachToRoot: Boolean = false): View {
    return LayoutInflater.from(this).inflate(resource, container, attachToRoot)
}

/**
 * Rounds to the nearest pixel: at density 2.0, 10.5dp gives 21px, and the reverse and sp variants
 * divide or multiply the same way.
 */
fun Context.dpToPx(dp: Float): Int {
    return Math.round(dp * resources.displayMetrics.density)
}

fun Context.pxToDp(px: Float): Int {
    return Math.round(px / resources.displayMetrics.density)
}

/**
 * Uses scaledDensity, which includes the user's font scale, so results follow the system text
 * size, unlike dpToPx.
 */
fun Context.spToPx(sp: Float): Int {
    return Math.round(sp * resources.displayMetrics.scaledDensity)
}

fun Context.pxToSp(px: Float): Int {
    return Math.round(px / resources.displayMetrics.scaledDensity)
}

fun Context.isPackageInstalled(packageName: String): Boolean {
    return packageManager.isPackageInstalled(packageName)
}

/**
 * inline fun with reified parameters
 */
private inline fun <reified T : Fragment> FragmentActivity.findFragmentById(@IdRes id: Int): T {
    // Because T is non-null, the cast throws when no fragment has this id or when the fragment is
    // of another type.
    return supportFragmentManager.findFragmentById(id) as T
}

fun PackageManager.isPackageInstalled(packageName: String): Boolean {
    // getApplicationInfo throws NameNotFoundException for an absent package, and that exception is
    // turned into false.
    return try {
        getApplicationInfo(packageName, 0) != null
    } catch (e: PackageManager.NameNotFoundException) {
        false
    }
}

/**
 * Return Bitmap from the Drawable
 */
fun Drawable?.toBitmap(): Bitmap? {
    this ?: return null
    // A BitmapDrawable's own bitmap is returned as is, not copied, so a caller that changes it
    // also changes the drawable's image.
    if (this is BitmapDrawable && this.bitmap != null) {
        return this.bitmap
    }
    // Drawables without an intrinsic size report zero or negative dimensions and are drawn into a
    // 1x1 bitmap.
    val bitmap = if (this.intrinsicWidth > 0 && this.intrinsicHeight > 0) {
        Bitmap.createBitmap(this.intrinsicWidth, this.intrinsicHeight, Bitmap.Config.ARGB_8888)
    } else Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)
    val canvas = Canvas(bitmap)
    // Drawing to fill the canvas resets the drawable's bounds as a side effect.
    this.setBounds(0, 0, canvas.width, canvas.height)
    this.draw(canvas)
    return bitmap
}

/**
 * Key-value iterator for the Bundle
 */
inline fun Bundle.forEach(action: (String, Any?) -> Unit) {
    for (key in keySet()) {
        // Values come through the untyped get, so each one arrives as Any? and may be null.
        action(key, get(key))
    }
}

/**
 * Helper Boolean to Int extension function
 */
fun Boolean?.toInt(): Int {
    // null counts as false and gives 0.
    return if (this != null && this) 1 else 0
}

/**
 * Convert HTML text to a styled Spanned text
 */
fun String.toHtml(): Spanned {
    // From Android N the compact mode is used; older releases only have the single-argument
    // overload.
    @Suppress("DEPRECATION")
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        Html.fromHtml(this, Html.FROM_HTML_MODE_COMPACT)
    } else {
        Html.fromHtml(this)
    }
}

/**
 * Returns the string if it's not null or empty and the fallback string if it is
 */
fun String?.or(fallback: String?): String? = if (this.isNullOrEmpty()) fallback else this

/**
 * Get SHA1 from string
 */
fun String.sha1(): String = this.toHash("SHA-1")

/**
 * Get Hash from string
 */
fun String.toHash(type: String): String {
    // toByteArray encodes as UTF-8, and each digest byte becomes two uppercase hex digits, so
    // SHA-1 yields 40 characters.
    val bytes = MessageDigest.getInstance(type).digest(this.toByteArray())
    val result = StringBuilder(bytes.size * 2)

    bytes.forEach {
        val i = it.toInt()
        // The byte is sign-extended to Int, so the high nibble is masked after shifting: 0xA5
        // becomes -91, shr 4 and 0x0f gives 10 ('A'), and the low mask gives 5.
        result.append("0123456789ABCDEF"[i shr 4 and 0x0f])
        result.append("0123456789ABCDEF"[i and 0x0f])
    }

    return result.toString()
}

/**
 * Notify data set changed for ObjectAdapter
 */
fun ObjectAdapter?.notifyDataSetChanged() {
    this ?: return
    // Only ListRows backed by a non-empty ArrayObjectAdapter are refreshed. The outer adapter is
    // never notified, so added or removed rows are not signalled.
    for (i in 0 until this.size()) {
        val row = this.get(i)
        if (row is ListRow) {
            val adapter = row.adapter as? ArrayObjectAdapter
            // Elvis binds tighter than the comparison, so a missing inner adapter reads as size 0
            // and is skipped.
            if (adapter?.size() ?: 0 > 0) {
                adapter?.notifyArrayItemRangeChanged(0, adapter.size())
            }
        }
    }
}

/**
 * Notify data set changed for the rows of ObjectAdapter starting from the given index
 */
fun ObjectAdapter?.notifyDataSetChanged(start: Int) {
    this ?: return
    // A start at or beyond size() refreshes nothing.
    for (i in start until this.size()) {
        val row = this.get(i)
        if (row is ListRow) {
            val adapter = row.adapter as? ArrayObjectAdapter
            if (adapter?.size() ?: 0 > 0) {
                adapter?.notifyArrayItemRangeChanged(0, adapter.size())
            }
        }
    }
}

/**
 * Check whether Live radio playing or not
 */
fun MediaControllerCompat?.isPlayingLiveRadio(): Boolean {
    this ?: return false
    // Both a LIVE content type in the metadata and STATE_PLAYING are needed; null metadata makes
    // the first check false.
    return (metadata?.getString(Constants.MediaKeys.CONTENT_TYPE) == ContentType.LIVE.value)
            && (playbackState.state == PlaybackStateCompat.STATE_PLAYING)
}

/**
 * Returns live station ID
 */
fun MediaControllerCompat.getLiveStationId(): String {
    return metadata.getString(Constants.MediaKeys.MEDIA_ID)
}

/**
 * Returns the playback position in whole seconds
 */
fun MediaControllerCompat?.getSecondsPlayed(): Int = ((this?.playbackState?.position ?: 0) / 1000).toInt()

/**
 * Return the average color of the non-transparent pixels of the Bitmap
 */
@ColorInt
fun Bitmap?.dominantColor(): Int {
    // A null bitmap yields 0, which is a fully transparent color.
    this ?: return 0
    val color: IntArray = IntArray(this.width * this.height)
    this.getPixels(color, 0, this.width, 0, 0, this.width, this.height)

    var a: Int
    var r = 0
    var g = 0
    var b = 0
    var colorLength = 0

    // Any pixel with alpha above zero counts at full weight, however faint; fully transparent
    // pixels are skipped.
    for (tempColor: Int in color) {
        a = Color.alpha(tempColor)
        if (a > 0) {
            r += Color.red(tempColor)
            g += Color.green(tempColor)
            b += Color.blue(tempColor)
            colorLength++
        }
    }

    // Integer division of the channel sums: the opaque pixels (255,0,0) and (0,0,255) give r=127,
    // g=0, b=127.
    r /= colorLength
    g /= colorLength
    b /= colorLength

    // Alpha is forced to 255, so that example packs to 0xFF7F007F.
    a = (255 shl 24)
    r = r shl 16 and 0x00FF0000
    g = g shl 8 and 0x0000FF00
    b = b and 0x000000FF

    return a or r or g or b
}

/**
 * Return boolean opposite to isVisible()
 */
fun View.isNotVisible() = !isVisible()

/**
 * Return whether view visible or not
 */
fun View.isVisible() = this.visibility == View.VISIBLE

/**
 * Show view
 */
fun View.show() {
    this.visibility = View.VISIBLE
}

/**
 * Hide view and remove it from the layout
 */
fun View.gone() {
    this.visibility = View.GONE
}

/**
 * Hide view
 */
fun View.hide() {
    // INVISIBLE keeps the view's layout space, unlike gone.
    this.visibility = View.INVISIBLE
}

/**
 * Fade-In view with animation
 */
fun View.fadeIn(duration: Long = 500L, onAnimationEnd: (View) -> Unit = {}) {
    // The hardware layer is kept only while the alpha animates and is dropped in onAnimationEnd.
    this.setLayerType(View.LAYER_TYPE_HARDWARE, null)
    // Alpha is not reset to 0 first, so a view already at full alpha simply becomes visible with
    // no visible fade.
    this.animate()
        .alpha(1f)
        .setInterpolator(DecelerateInterpolator())
        .setDuration(duration)
        .setListener(object : AnimatorListenerAdapter() {
            override fun onAnimationStart(animator: Animator) {
                // The view is made VISIBLE when the animation starts, so an invisible or gone view
                // can fade in.
                this@fadeIn.show()
            }

            override fun onAnimationEnd(animator: Animator) {
                // The callback runs before the layer type is reset.
                onAnimationEnd.invoke(this@fadeIn)
                this@fadeIn.setLayerType(View.LAYER_TYPE_NONE, null)
            }
        })
}

/**
 * Fade-Out view with animation
 */
fun View.fadeOut(duration: Long = 500L, onAnimationEnd: (View) -> Unit = { it.gone() }) {
    // The default callback sets the view GONE once it reaches zero alpha; passing another callback
    // leaves its visibility unchanged.
    this.setLayerType(View.LAYER_TYPE_HARDWARE, null)
    this.animate()
        .alpha(0f)
        .setInterpolator(DecelerateInterpolator())
        .setDuration(duration)
        .setListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animator: Animator) {
                onAnimationEnd.invoke(this@fadeOut)
                this@fadeOut.setLayerType(View.LAYER_TYPE_NONE, null)
            }
        })
}

/**
 * Podcast items take their title from the collection title instead of the track title.
 */
fun MediaMetadataCompat.toMediaItem() = MediaItem(
    title = if (ContentType.from(getString(Constants.MediaKeys.CONTENT_TYPE)) == ContentType.PODCAST) getString(Constants.MediaKeys.COLLECTION_TITLE) else getString(MediaMetadataCompat.METADATA_KEY_TITLE),
    description = getString(MediaMetadataCompat.METADATA_KEY_ALBUM),
    id = getString(Constants.MediaKeys.MEDIA_ID),
    contentType = getString(Constants.MediaKeys.CONTENT_TYPE),
    audioStream = getString(Constants.MediaKeys.STREAM)
).apply {
    // Missing optional keys become empty strings rather than null.
    setPlaylistOwnerId(getString(Constants.MediaKeys.PLAYLIST_OWNER_ID) ?: "")
    setCollectionId(getString(Constants.MediaKeys.COLLECTION_ID) ?: "")
    setBackupImgUrl(getString(Constants.MediaKeys.BACKUP_IMAGE_URL) ?: "")
    setSongId(getString(Constants.MediaKeys.SONG_ID) ?: "")
    // getLong gives 0 for an absent key, so the flag is true only when the stored value is exactly
    // 1.
    isOwnedAndOperated = getLong(Constants.MediaKeys.OWNED_AND_OPERATED) == 1L
    setPodcastEpisodeId(getString(Constants.MediaKeys.PODCAST_EPISODE_ID) ?: "")
}
