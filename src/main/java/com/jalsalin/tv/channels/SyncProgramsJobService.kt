/*
 * Refreshes the channel's preview programs as a scheduled job on Android O and later. onStartJob
 * loads config and then the trending items on the io scheduler. For the channel id in the job
 * extras, it inserts one PreviewProgram per item, with a square poster and an intent that opens
 * MainActivity to play it. It then asks for the channel to be browsable and finishes the job. The
 * subscription is kept in disposables so that onStopJob can drop it.
 */
package com.jalsalin.tv.channels

import android.app.job.JobParameters
import android.app.job.JobService
import android.content.ContentUris
import android.content.Intent
import android.media.tv.TvContract
import android.net.Uri
import android.os.Build
import androidx.annotation.RequiresApi
import androidx.tvprovider.media.tv.PreviewProgram
import androidx.tvprovider.media.tv.TvContractCompat
import com.jalsalin.tv.activities.MainActivity
import com.jalsalin.tv.gson
import com.jalsalin.tv.metadata.ContentType
import com.jalsalin.tv.models.MediaItem
import com.jalsalin.tv.repositories.ConfigRepository
import com.jalsalin.tv.repositories.TrendingRepository
import com.jalsalin.tv.utils.Constants
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import timber.log.Timber

@RequiresApi(Build.VERSION_CODES.O)
class SyncProgramsJobService : JobService() {

    private val disposables = CompositeDisposable()

    override fun onStartJob(params: JobParameters): Boolean {
        // flatMap subscribes to getTrendingItems only after loadConfigData emits, so the config
        // always loads first.
        disposables.add(
                ConfigRepository()
                        .loadConfigData()
                        .flatMap { TrendingRepository().getTrendingItems() }
                        .subscribeOn(Schedulers.io())
                        .observeOn(Schedulers.io())
                        .subscribe({ mediaItems ->
                            Timber.d("Media items size: ${mediaItems.size}")

                            // -1 when the job was scheduled without EXTRA_CHANNEL_ID, as
                            // getChannelId shows.
                            val channelId = getChannelId(params)
                            // Each run replaces the channel's programs: the old ones are removed
                            // before a new program is inserted for every item.
                            applicationContext!!.contentResolver.delete(
                                    TvContract.buildPreviewProgramsUriForChannel(channelId), null, null)
                            mediaItems.forEach { mediaItem ->
                                val posterArtImageUrl = mediaItem.getImageUrl(POSTER_ART_WIDTH, POSTER_ART_HEIGHT)
                                Timber.d("Media item URL: $posterArtImageUrl")

                                val builder = PreviewProgram.Builder()
                                        .setChannelId(channelId)
                                        .setIntent(openIntent(mediaItem))
                                        .setType(getType(mediaItem))
                                        .setTitle(mediaItem.title)
                                        .setDescription(mediaItem.description)
                                        .setPosterArtAspectRatio(TvContractCompat.PreviewPrograms.ASPECT_RATIO_1_1)
                                        .setThumbnailAspectRatio(TvContractCompat.PreviewPrograms.ASPECT_RATIO_1_1)
                                        .setPosterArtUri(Uri.parse(posterArtImageUrl))
                                        .setThumbnailUri(Uri.parse(posterArtImageUrl))

                                // The provider returns the new program's URI, whose trailing id is
                                // logged below.
                                val programId = applicationContext!!.contentResolver.insert(
                                        TvContractCompat.PreviewPrograms.CONTENT_URI, builder.build().toContentValues())

                                Timber.d("Added program to channel. Program ID: ${ContentUris.parseId(programId)}")
                            }

                            // Once the programs are inserted, the channel is asked to be shown;
                            // passing false to jobFinished means this run is not rescheduled.
                            TvContractCompat.requestChannelBrowsable(applicationContext!!, channelId)
                            jobFinished(params, false)
                        }, { error ->
                            Timber.e(error)
                            // A failure in either request is logged and also finishes the job
                            // without a reschedule.
                            jobFinished(params, false)
                        })
        )

        // The work goes on in the chain above, which completes the job with jobFinished.
        return true
    }

    /**
     * Clearing disposes the chain, so any result not yet delivered is dropped, and returning true
     * asks the scheduler to reschedule the job.
     */
    override fun onStopJob(params: JobParameters): Boolean {
        disposables.clear()
        return true
    }

    /**
     * The whole MediaItem is serialized with Gson into EXTRA_MEDIA_ITEM under ACTION_PLAY;
     * CLEAR_TOP brings an existing MainActivity forward and finishes the activities above it.
     */
    private fun openIntent(mediaItem: MediaItem): Intent {
        val intent = Intent(this, MainActivity::class.java)
        intent.action = Constants.IntentActions.ACTION_PLAY
        val mediaDataJson = gson.toJson(mediaItem)
        Timber.d("Media Data Json: $mediaDataJson")
        intent.putExtra(Constants.IntentExtras.EXTRA_MEDIA_ITEM, mediaDataJson)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK.or(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        return intent
    }

    /**
     * For example, ARTIST and FAVORITES both map to TYPE_ARTIST, LIVE maps to TYPE_STATION, and
     * any unlisted type falls back to TYPE_TRACK.
     */
    private fun getType(mediaItem: MediaItem): Int {
        return when (mediaItem.type) {
            ContentType.PLAYLIST -> TvContractCompat.PreviewPrograms.TYPE_PLAYLIST
            ContentType.ARTIST,
            ContentType.FAVORITES -> TvContractCompat.PreviewPrograms.TYPE_ARTIST
            ContentType.LIVE -> TvContractCompat.PreviewPrograms.TYPE_STATION
            else -> TvContractCompat.PreviewPrograms.TYPE_TRACK
        }
    }

    private fun getChannelId(jobParameters: JobParameters): Long {
        // Null extras and a missing key both give -1.
        return jobParameters.extras?.getLong(TvContractCompat.EXTRA_CHANNEL_ID, -1L) ?: -1;
    }

    companion object {
        private const val POSTER_ART_WIDTH = "800"
        private const val POSTER_ART_HEIGHT = "800"
    }

}
