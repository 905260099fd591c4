/*
 * Checks the TV home-screen channel from end to end. An install broadcast makes the app schedule a
 * channel job and a programs job. The tests run these jobs by hand, and the jobs write into
 * TvProvider, an in-memory provider registered under the TV contract's authority. syncChannel()
 * chains these steps and waits for fourteen programs. The tests then read the channel and program
 * rows back through the content resolver, rerun the programs job, open a program's intent, and
 * build media items from launch intents.
 */
package com.jalsalin.tv.channels

import android.app.job.JobInfo
import android.app.job.JobParameters
import android.app.job.JobScheduler
import android.app.job.JobService
import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.content.ComponentName
import android.content.Intent
import android.database.Cursor
import android.database.MatrixCursor
import android.media.tv.TvContract
import android.media.tv.TvContract.Channels
import android.media.tv.TvContract.PreviewPrograms
import android.net.Uri
import android.provider.BaseColumns
import com.jalsalin.tv.AppHost
import com.jalsalin.tv.R
import com.jalsalin.tv.activities.BaseActivity
import com.jalsalin.tv.activities.MainActivity
import com.jalsalin.tv.intentHandling.IntentExtras
import com.jalsalin.tv.intentHandling.IntentHandler
import com.jalsalin.tv.metadata.ContentType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ChannelsTest {

    /** The system's TV provider, which the host has: keeps the rows inserted into each table and answers queries on them. */
    class TvProvider : ContentProvider() {
        /**
         * Rows per table, keyed by the URI's last path segment; every call locks this map before
         * touching it.
         */
        private val tables = mutableMapOf<String, MutableList<ContentValues>>()
        /**
         * One counter shared by all tables, so each inserted row gets a distinct _ID, the first
         * being 1.
         */
        private var lastId = 0L

        override fun onCreate() = true

        override fun insert(uri: Uri, values: ContentValues?): Uri = synchronized(tables) {
            // Copies the values before adding _ID, so the caller's ContentValues is not changed
            // and the stored id matches the URI returned.
            tables.getOrPut(uri.lastPathSegment!!) { mutableListOf() }.add(ContentValues(values).apply { put(BaseColumns._ID, ++lastId) })
            ContentUris.withAppendedId(uri, lastId)
        }

        override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, order: String?): Cursor =
            synchronized(tables) {
                // An unknown table yields an empty cursor rather than null.
                val rows = tables[uri.lastPathSegment].orEmpty()
                // With no projection, the columns are every key seen in any row. For example, rows
                // {a, b} and {b, c} give columns a, b, c, and the first row gets null for c.
                val columns = projection ?: rows.flatMap { it.keySet() }.distinct().toTypedArray()
                MatrixCursor(columns).apply { rows.forEach { row -> addRow(columns.map { row.get(it) }) } }
            }

        override fun getType(uri: Uri): String? = null

        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0

        /** Deletes the rows of the channel the URI names, as the system's does for a channel's programs. */
        override fun delete(uri: Uri, selection: String?, args: Array<String>?) = synchronized(tables) {
            // A missing table gives a detached empty list, so nothing is removed and 0 is
            // returned.
            val rows = tables[uri.lastPathSegment] ?: mutableListOf()
            // Keeps rows whose channel id equals the URI's channel query parameter; without that
            // parameter both sides can be null, so only rows lacking a channel id match.
            val gone = rows.filter { it.getAsString(PreviewPrograms.COLUMN_CHANNEL_ID) == uri.getQueryParameter("channel") }
            rows.removeAll(gone)
            gone.size
        }
    }

    /**
     * Reads every row of a table as column-to-text maps, in insertion order; getString turns
     * numbers such as _ID into text, which is why the tests compare ids as strings.
     */
    private fun rows(uri: Uri): List<Map<String, String?>> =
        AppHost.app.contentResolver.query(uri, null, null, null, null)!!.use { c ->
            List(c.count) { row -> c.moveToPosition(row); c.columnNames.associateWith { c.getString(c.getColumnIndexOrThrow(it)) } }
        }

    /** Runs the pending job of this service as the system does, with the job's id and extras; returns the service. */
    private fun runJob(type: Class<out JobService>): JobService {
        // Polls until the scheduler holds a pending job for this service class. It then creates
        // the service and calls onStartJob directly with that job's id and extras. The other
        // JobParameters slots are null or false.
        val scheduler = AppHost.app.getSystemService(JobScheduler::class.java)
        var job: JobInfo? = null
        AppHost.waitFor("the ${type.simpleName} job") {
            job = scheduler.allPendingJobs.firstOrNull { it.service.className == type.name }
            job != null
        }
        return Robolectric.buildService(type).create().get().apply {
            onStartJob(JobParameters(null, null, job!!.id, job!!.extras, null, null, 0, false, false, false, null, null, null))
        }
    }

    /** The TV's install broadcast, then the jobs it schedules; returns the programs written. */
    private fun syncChannel(): List<Map<String, String?>> {
        // Evaluated only so the backend property is initialized before any job runs; the value is
        // not used.
        AppHost.backend
        // Registers TvProvider for the TV contract's authority, so the app's writes and the test's
        // queries both reach it.
        Robolectric.setupContentProvider(TvProvider::class.java, TvContract.AUTHORITY)
        // setPackage limits the broadcast to this app's receivers.
        AppHost.app.sendBroadcast(Intent(TvContract.ACTION_INITIALIZE_PROGRAMS).setPackage(AppHost.app.packageName))
        // runJob waits for each job to be scheduled, so the programs job is run only once it is
        // pending.
        runJob(SyncChannelJobService::class.java)
        runJob(SyncProgramsJobService::class.java)
        // The programs may be written after onStartJob returns, so the count is polled until all
        // 14 are there.
        AppHost.waitFor("the programs") { rows(PreviewPrograms.CONTENT_URI).size == 14 }
        return rows(PreviewPrograms.CONTENT_URI)
    }

    @Test
    fun theInstallBroadcastLeadsToAChannelWhoseProgramsAreTheTrendingItemsInTurn() {
        val programs = syncChannel()

        // single() fails unless exactly one channel row was inserted.
        val channel = rows(Channels.CONTENT_URI).single()
        assertEquals(Channels.TYPE_PREVIEW, channel[Channels.COLUMN_TYPE])
        assertEquals(AppHost.app.getString(R.string.app_name), channel[Channels.COLUMN_DISPLAY_NAME])
        val link = Intent(Intent.ACTION_VIEW, Uri.parse(channel[Channels.COLUMN_APP_LINK_INTENT_URI]))
        assertEquals(MainActivity::class.java.name, AppHost.app.packageManager.resolveActivity(link, 0)?.activityInfo?.name)

        // Every program belongs to that one channel.
        assertEquals(setOf(channel[BaseColumns._ID]), programs.map { it[PreviewPrograms.COLUMN_CHANNEL_ID] }.toSet())
        val station = PreviewPrograms.TYPE_STATION.toString()
        val podcast = PreviewPrograms.TYPE_TRACK.toString()
        val playlist = PreviewPrograms.TYPE_PLAYLIST.toString()
        val artist = PreviewPrograms.TYPE_ARTIST.toString()
        // The kinds take turns (station, podcast, playlist, artist) for as long as each lasts.
        // With 3 stations, 5 podcasts, 2 playlists and 4 artists, the first two rounds are full
        // and the third lacks a playlist. After that only podcast and artist alternate, and a
        // podcast comes last.
        assertEquals(listOf(station, podcast, playlist, artist, station, podcast, playlist, artist, station, podcast, artist,
            podcast, artist, podcast), programs.map { it[PreviewPrograms.COLUMN_TYPE] })
        val titles = programs.groupBy({ it[PreviewPrograms.COLUMN_TYPE] }, { it[PreviewPrograms.COLUMN_TITLE] })
        assertEquals(listOf("Harbor 98.1", "Night Owl 1230", "Sunrise Hits 104.9"), titles[station])
        assertEquals(listOf("Morning Workout", "Sunday Chill"), titles[playlist])
        assertEquals(listOf("The Paper Lanterns", "Mara Quill", "Juniper Five", "Neon Foxglove"), titles[artist])
        // Only the set of podcast titles is checked, not their order.
        assertEquals(setOf("Kitchen Table Science", "The Long Walk Home", "Small Town Ledger", "Backyard Astronomy",
            "Garage Band Diaries"), titles[podcast]!!.toSet())
    }

    @Test
    fun eachRunOfTheProgramsJobReplacesTheChannelsProgramsAndFinishesTheJob() {
        val first = syncChannel()

        // Reruns only the programs job and waits until it reports the job finished.
        val rerun = runJob(SyncProgramsJobService::class.java)
        AppHost.waitFor("the second run to finish its job") { shadowOf(rerun).isJobFinished }

        val programs = rows(PreviewPrograms.CONTENT_URI)
        // Same titles and the same count mean the rerun deleted the old programs before writing
        // new ones, rather than adding to them.
        assertEquals(first.map { it[PreviewPrograms.COLUMN_TITLE] }.toSet(), programs.map { it[PreviewPrograms.COLUMN_TITLE] }.toSet())
        assertEquals(first.size, programs.size)
    }

    @Test
    fun aProgramsIntentOpensTheAppAndPlaysItsItem() {
        val program = syncChannel().first { it[PreviewPrograms.COLUMN_TITLE] == "Morning Workout" }
        // Empties the shared track list, so the wait below sees only this launch's playlist.
        BaseActivity.clearTrackIds()

        // The program's intent URI is parsed back into an Intent and used to start the app.
        AppHost.launch(Intent.parseUri(program[PreviewPrograms.COLUMN_INTENT_URI], Intent.URI_INTENT_SCHEME))

        // The playlist's track ids must arrive in this exact order.
        AppHost.waitFor("the playlist's tracks from the stand-in") { BaseActivity.tracksIds == listOf(512, 510, 515, 521, 504) }
    }

    /**
     * Counts the registerListen reports so far; it is read before and after a launch, so reports
     * from earlier steps do not matter.
     */
    private fun listens() = AppHost.backend.reports().count { it["kind"] == "registerListen" }

    /**
     * An explicit component sends the intent straight to MainActivity.
     */
    private fun launchIntent(type: String, id: String) = Intent(IntentExtras.ACTION)
        .setComponent(ComponentName(AppHost.app, MainActivity::class.java))
        .putExtra(IntentExtras.CONTENT_TYPE, type)
        .putExtra(IntentExtras.ID, id)

    @Test
    fun aLaunchIntentPlaysItsItemAndABadOneIsRefused() {
        AppHost.backend
        val listens = listens()
        // A live-station intent carries its own title and stream URL; one more listen report shows
        // that it played.
        val app = AppHost.launch(launchIntent(IntentExtras.ContentType.LIVE, "105").putExtra(IntentExtras.TITLE, "Night Owl 1230")
            .putExtra(IntentExtras.LIVE_AUDIO_STREAM, "http://127.0.0.1/standin/live/105.pls"))
        AppHost.waitFor("the station's listen") { listens() == listens + 1 }

        // A playlist id without an owner part is refused: the activity's intent ends up with no
        // action and the activity stays open.
        app.newIntent(launchIntent(IntentExtras.ContentType.PLAYLIST, "workout"))
        AppHost.settle()
        assertEquals(null, app.get().intent.action)
        assertFalse(app.get().isFinishing)
    }

    @Test
    fun aPlaylistLaunchIntentCarriesItsOwnerAndCollectionAndOtherBadOnesAreRefused() {
        // The id is split at "::" into owner 9000 and collection workout; without the image extra,
        // backupImgUrl is empty.
        val item = IntentHandler.buildMediaItem(launchIntent(IntentExtras.ContentType.PLAYLIST, "9000::workout")
            .putExtra(IntentExtras.PLAYLIST_IMAGE_URL, "http://images.example/workout.png"))
        assertEquals(listOf(ContentType.PLAYLIST, "9000", "workout", "http://images.example/workout.png"),
            listOf(item.type, item.playlistOwnerId, item.collectionId, item.backupImgUrl))
        assertEquals("", IntentHandler.buildMediaItem(launchIntent(IntentExtras.ContentType.PLAYLIST, "9000::workout")).backupImgUrl)

        // Each of these throws: an intent with no extras, a track content type, and a live intent
        // with no id.
        val noId = Intent(IntentExtras.ACTION).putExtra(IntentExtras.CONTENT_TYPE, IntentExtras.ContentType.LIVE)
        for (bad in listOf(Intent(IntentExtras.ACTION), launchIntent(ContentType.TRACK.value, "501"), noId)) {
            assertThrows(IntentHandler.InvalidIntentException::class.java) { IntentHandler.buildMediaItem(bad) }
        }
    }
}
