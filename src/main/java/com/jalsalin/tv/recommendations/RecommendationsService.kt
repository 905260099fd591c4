package com.jalsalin.tv.recommendations

import android.app.IntentService
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat

import com.bumptech.glide.Glide
import com.jalsalin.tv.R
import com.jalsalin.tv.activities.MainActivity
import com.jalsalin.tv.gson
import com.jalsalin.tv.models.MediaItem
import com.jalsalin.tv.repositories.ConfigRepository
import com.jalsalin.tv.repositories.TrendingRepository
import com.jalsalin.tv.utils.Constants

import io.reactivex.schedulers.Schedulers

import java.util.concurrent.atomic.AtomicInteger

import timber.log.Timber

/**
 * This [IntentService] will retrieve trending items and publish them as recommendation
 * Notifications so that they can be interacted with from the Android TV Launcher's "Recommendations" area.
 */
class RecommendationsService : IntentService("RecommendationsService") {

    /**
     * Key for the extras Bundle attached to each notification.
     */
    companion object {
        private const val EXTRA_BACKGROUND_IMAGE_URL = "background_image_url"
    }

    /** Running count of notifications created.  Used for notification ids and priority. */
    private var count: Int = 0

    /** Used for retrieving unique request codes for pending intents. */
    private val requestCode = AtomicInteger(417)

    /**
     * Runs on the IntentService worker thread, which waits for the load, so the service stops only
     * after the notifications are posted.
     */
    override fun onHandleIntent(intent: Intent?) {
        Timber.d("onHandleIntent called")

        val notificationManager = applicationContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        val configRepository = ConfigRepository()

        // Config is loaded first because the trending request is chained after it with flatMap.
        configRepository.loadConfigData()
                .flatMap { TrendingRepository().getTrendingItems() }
                .subscribeOn(Schedulers.io())
                .toObservable()
                .blockingSubscribe({ mediaItems ->
                    Timber.d("Media items size: ${mediaItems.size}")

                    // At most four items become notifications, and items whose image fails are
                    // skipped without using up a slot.
                    for (item in mediaItems) {
                        val imageUrl = item.getImageUrl("800", "800")
                        Timber.d("imageUrl: $imageUrl")

                        // get() blocks until the bitmap is ready, which is allowed because this
                        // runs on the worker thread, not the main thread.
                        val image = try {
                            Glide.with(this)
                                .asBitmap()
                                .load(imageUrl)
                                .submit(800, 800)
                                .get()
                        } catch (exception: Exception) {
                            Timber.e(exception, "Error loading image for $imageUrl")
                            // A failed image load skips only this item; the loop moves on to the
                            // next one.
                            continue
                        }

                        if (image == null) {
                            Timber.d("Image for recommendation is null. Skipping. $imageUrl")
                            continue
                        }

                        // The image URL goes into the extras under EXTRA_BACKGROUND_IMAGE_URL.
                        val extras = Bundle()
                        extras.putString(EXTRA_BACKGROUND_IMAGE_URL, imageUrl)

                        // Priority falls as count rises: the first item gets 4 and the fourth gets
                        // 1.
                        val notification = NotificationCompat.BigPictureStyle(
                                NotificationCompat.Builder(this)
                                        .setContentTitle(item.title)
                                        .setContentText(item.description)
                                        .setPriority(4 - count)
                                        .setLocalOnly(true)
                                        .setOngoing(true)
                                        .setColor(ContextCompat.getColor(this, R.color.jalsalin_red))
                                        .setCategory("recommendation")
                                        .setContentIntent(buildPendingIntent(item))
                                        .setSmallIcon(R.drawable.ihr_card_logo)
                                        .setLargeIcon(image)
                                        .setExtras(extras))
                                .build()

                        Timber.d("Adding notification with id $count")
                        // count doubles as the notification id, so a later run that starts again
                        // at 0 replaces earlier notifications rather than adding new ones.
                        notificationManager.notify(count, notification)

                        count++

                        if (count >= 4) {
                            break
                        }
                    }
                },
                        { throwable -> Timber.e(throwable) })

    }

    /**
     * Create an intent to open for the media item.
     *
     * @param item the selected recommendation.
     * @return an intent to open the media specified in the item.
     */
    private fun openIntent(item: MediaItem): Intent {

        val intent = Intent(this, MainActivity::class.java)
        // The action and extra key are the contract MainActivity must read to start playback.
        intent.action = Constants.IntentActions.ACTION_PLAY
        // The item is sent as a Gson JSON string, so MainActivity has to parse it back with a
        // matching model.
        val json = gson.toJson(item)
        intent.putExtra(Constants.IntentExtras.EXTRA_MEDIA_ITEM, json)
        // CLEAR_TOP with NEW_TASK is needed to start an activity from a non-activity context and
        // reuse any existing MainActivity.
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK

        return intent
    }

    private fun buildPendingIntent(item: MediaItem): PendingIntent {

        val intent = openIntent(item)

        // Each call gets a new request code starting from 418, so PendingIntents never match one
        // another; otherwise FLAG_UPDATE_CURRENT would overwrite one item's extras with another's.
        val pendingIntent = PendingIntent.getActivity(this,
                requestCode.incrementAndGet(), intent, PendingIntent.FLAG_UPDATE_CURRENT)

        return pendingIntent
    }

}
