/*
 * Runs as a scheduled job on Android O and later. It creates the channel on a background
 * AsyncTask, then schedules the job that fills it with programs, and reports completion through
 * jobFinished.
 */
package com.jalsalin.tv.channels

import android.annotation.TargetApi
import android.app.job.JobParameters
import android.app.job.JobService
import android.content.Context
import android.os.AsyncTask
import android.os.Build
import timber.log.Timber

/**
 * A service that initializes the channel and schedules syncing of its programs.
 */
@TargetApi(Build.VERSION_CODES.O)
class SyncChannelJobService : JobService() {
    private var syncChannelTask: SyncChannelTask? = null

    override fun onStartJob(params: JobParameters?): Boolean {
        Timber.d("OnJobStart")

        syncChannelTask = object : SyncChannelTask(applicationContext) {
            override fun onPostExecute(result: Boolean) {
                super.onPostExecute(result)

                // If the work wasn't successful, the work will be rescheduled.
                jobFinished(params, !result)
            }
        }.also {
            it.execute()
        }

        // True tells the scheduler the work goes on in the task, which ends the job from
        // onPostExecute.
        return true
    }

    override fun onStopJob(params: JobParameters?): Boolean {
        syncChannelTask?.cancel(true)
        // A cancelled AsyncTask skips onPostExecute, and returning true asks the scheduler to run
        // the job again.
        return true
    }

    private open class SyncChannelTask(private val context: Context) : AsyncTask<Void, Void, Boolean>() {
        override fun doInBackground(vararg params: Void?): Boolean {
            val channelId = TvUtil.createChannel(context)
            TvUtil.scheduleSyncingProgramsForChannel(context, channelId)
            // This always returns true, so onPostExecute passes false to jobFinished and a
            // finished run is not rescheduled.
            return true
        }
    }

}
