/*
 * Sets up the app's preview channel on the Android TV home screen and schedules the background
 * jobs that fill it. createChannel inserts a preview channel whose app link opens the app, and
 * returns the new row id. scheduleSyncingProgramsForChannel hands that id to the program sync job
 * through its extras. Both jobs need a network connection of any type. Scheduling a job under an
 * id that is already scheduled replaces the earlier job.
 */
package com.jalsalin.tv.channels

import android.app.job.JobInfo
import android.app.job.JobScheduler
import android.content.ComponentName
import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.media.tv.TvContract
import android.os.Build
import android.os.PersistableBundle
import androidx.annotation.RequiresApi
import androidx.tvprovider.media.tv.TvContractCompat
import com.jalsalin.tv.R

/**
 * Creates the app's preview channel on the TV home screen and schedules the jobs that fill it.
 */
@RequiresApi(Build.VERSION_CODES.O)
object TvUtil {
    /**
     * JobScheduler keys jobs by id within the app, so the channel job and the program job need
     * different ids.
     */
    private const val SYNC_CHANNEL_JOB_ID = 1
    private const val SYNC_PROGRAMS_JOB_ID = 2

    fun scheduleSyncingChannel(context: Context) {
        schedule(context, JobInfo.Builder(SYNC_CHANNEL_JOB_ID, ComponentName(context, SyncChannelJobService::class.java)))
    }

    /**
     * Inserts a preview channel that opens the app, and returns its id.
     */
    fun createChannel(context: Context): Long {
        val values = ContentValues().apply {
            // TYPE_PREVIEW makes this a home-screen row, not a tunable channel.
            put(TvContract.Channels.COLUMN_TYPE, TvContract.Channels.TYPE_PREVIEW)
            put(TvContract.Channels.COLUMN_DISPLAY_NAME, context.getString(R.string.app_name))
            put(TvContract.Channels.COLUMN_APP_LINK_INTENT_URI, AppLinkHelper.launchUri().toString())
        }
        // The provider returns null when it refuses the insert. That case is thrown, so callers
        // never receive a made-up id.
        val uri = context.contentResolver.insert(TvContract.Channels.CONTENT_URI, values)
            ?: throw IllegalStateException("The TV provider refused the channel")
        // The channel id is the last path segment of the returned row uri.
        return ContentUris.parseId(uri)
    }

    fun scheduleSyncingProgramsForChannel(context: Context, channelId: Long) {
        // The program sync job reads the channel id from its extras under EXTRA_CHANNEL_ID.
        val extras = PersistableBundle().apply { putLong(TvContractCompat.EXTRA_CHANNEL_ID, channelId) }
        schedule(context, JobInfo.Builder(SYNC_PROGRAMS_JOB_ID, ComponentName(context, SyncProgramsJobService::class.java))
            .setExtras(extras))
    }

    private fun schedule(context: Context, builder: JobInfo.Builder) {
        val scheduler = context.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler
        // Each job waits until some network is available.
        scheduler.schedule(builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY).build())
    }
}
