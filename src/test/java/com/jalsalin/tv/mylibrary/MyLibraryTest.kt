/*
 * Robolectric tests of the signed-in library. They cover rows built from the account's saved
 * items, saves and removes through the player, feature flags that drop rows, explore cards that
 * lead to home rows, card reuse, and the anonymous case. signIn links the device to an account on
 * the backend with a fresh code and logs in. answered runs save or remove on each item and waits
 * for every callback. launchToLibrary opens the app and focuses the library tab until its rows
 * exist. Rows are compared as text, one string per row giving the header name then the item
 * titles, so one assertion checks both order and content.
 */
package com.jalsalin.tv.mylibrary

import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.leanback.app.RowsSupportFragment
import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.ItemBridgeAdapter
import androidx.leanback.widget.ListRow
import androidx.leanback.widget.ListRowPresenter
import com.jalsalin.tv.AppHost
import com.jalsalin.tv.R
import com.jalsalin.tv.activities.MainActivity
import com.jalsalin.tv.fragments.MainFragment
import com.jalsalin.tv.metadata.ContentType
import com.jalsalin.tv.models.ExploreItem
import com.jalsalin.tv.models.MediaItem
import com.jalsalin.tv.networking.RetrofitService
import com.jalsalin.tv.networking.interfaces.MainRetrofitService
import com.jalsalin.tv.networking.models.FeatureFlagsModel
import com.jalsalin.tv.playback.IHeartPlayer
import com.jalsalin.tv.playback.IHeartUserLibrary
import com.jalsalin.tv.reporting.JalsaLinReporter
import com.jalsalin.tv.repositories.LoginRepository
import com.jalsalin.tv.repositories.MyLibraryRepository
import com.jalsalin.tv.ui.card.CardPresenter
import com.jalsalin.tv.utils.FeatureFlag
import com.jalsalin.tv.utils.IHeartPrefs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.lang.reflect.Proxy

@RunWith(RobolectricTestRunner::class)
class MyLibraryTest {

    /**
     * Links this device to [email]'s account with a code the app asked for, as the website does,
     * and logs in the app's third-party way, as on an earlier run; returns the profile id.
     */
    private fun signIn(email: String): String {
        val backend = AppHost.backend
        // Gets a code from the app's repository, activates it on the backend for the email, and
        // marks the user not anonymous.
        var code: String? = null
        LoginRepository().getCode().subscribe({ code = it.code }, { throw it })
        AppHost.waitFor("a sign-in code") { code != null }
        val profileId = backend.activate(code!!, email)
        IHeartPrefs().isUserAnon = false
        RetrofitService.clearCache()
        var done = false
        LoginRepository().loginThirdParty().subscribe({ done = true }, { throw it })
        AppHost.waitFor("the login") { done }
        return profileId
    }

    /** Runs [call] on each item, as the player's save and remove do, and waits for their answers. */
    private fun answered(vararg items: MediaItem, call: (MediaItem, (Throwable?) -> Unit) -> Unit) {
        // Counts down once per answer, and each callback must carry no error. The wait ends only
        // when every item has answered; for example, four saves wait for four callbacks.
        var left = items.size
        items.forEach { call(it) { error -> assertNull(error); left-- } }
        AppHost.waitFor("the library calls") { left == 0 }
    }

    private fun launchToLibrary(): MainActivity {
        val activity = AppHost.launch().get()
        // The home rows must load before the library label is focused.
        AppHost.waitFor("the home rows") { activity.tab(R.id.homeContainer)?.adapter != null }
        activity.findViewById<View>(R.id.libraryTextView).requestFocus()
        AppHost.waitFor("the library rows") { activity.tab(R.id.libraryContainer)?.adapter != null }
        return activity
    }

    /**
     * Finds the MainFragment in the main container, then the rows fragment inside the given child
     * container. The result is null when either is missing, and the cast throws when the found
     * fragment is not a RowsSupportFragment.
     */
    private fun MainActivity.tab(container: Int) = (supportFragmentManager.findFragmentById(R.id.mainContainer) as? MainFragment)
        ?.childFragmentManager?.findFragmentById(container) as RowsSupportFragment?

    private fun RowsSupportFragment.rows() = (adapter as ArrayObjectAdapter).unmodifiableList<ListRow>()

    /**
     * Joins item titles with a comma and space after the header. Any item that is not a MediaItem
     * is taken as an ExploreItem, giving for example "Stations: Granite Rock 101.5, Explore
     * stations".
     */
    private fun RowsSupportFragment.texts() = rows().map { row ->
        row.headerItem.name + ": " + (0 until row.adapter.size()).map { row.adapter.get(it) }
            .joinToString { (it as? MediaItem)?.title ?: (it as ExploreItem).title }
    }

    /**
     * Uses the same format for rows from the repository, whose titles are string resource ids.
     */
    private fun List<MyLibraryRow>.texts() = map { row -> AppHost.app.getString(row.title) + ": " + row.items.joinToString { it.title!! } }

    private val station = MediaItem("Granite Rock 101.5", "", "102", "LIVE")
    private val artist = MediaItem("Mara Quill", "", "302", "ARTIST")

    @Test
    fun theAccountsSavedItemsMakeTheLibraryRowsAndPlayerSavesJoinThem() {
        val profileId = signIn("saver@example.com")
        // Saves one item of each kind; the playlist gets a collection id and an owner id besides
        // its combined id.
        answered(station, artist, MediaItem("Small Town Ledger", "", "703", "PODCAST"),
            MediaItem("Back to the Nineties", "", "9000::nineties", "PLAYLIST").setCollectionId("nineties").setPlaylistOwnerId("9000"),
            call = IHeartUserLibrary.INSTANCE::save)
        // This station is only listened to, never saved, so it must stay out of the Stations row.
        // The wait makes sure its listen reached the backend under this profile first.
        JalsaLinReporter.reportLiveRadioListen(MediaItem("Blue Note Lounge 88.7", "", "104", "LIVE"))
        AppHost.waitFor("a station only played") { AppHost.backend.reports().any { it["kind"] == "registerListen" && it["profileId"] == profileId } }

        val activity = launchToLibrary()
        val library = activity.tab(R.id.libraryContainer)!!
        // Each row lists the saved items, then the explore card. Blue Note Lounge 88.7 is absent
        // even though it was played.
        assertEquals(listOf("Stations: Granite Rock 101.5, Explore stations", "Artists: Mara Quill, Explore artists",
            "Podcasts: Small Town Ledger, Explore podcasts", "Playlists: Back to the Nineties, Explore playlists"), library.texts())

        // Finds the podcast card among all home rows, so it can be saved as the player would save
        // it.
        val podcast = activity.tab(R.id.homeContainer)!!.rows().flatMap { row -> (0 until row.adapter.size()).map { row.adapter.get(it) } }
            .first { (it as? MediaItem)?.title == "Kitchen Table Science" } as MediaItem
        val player = activity as IHeartPlayer
        answered(podcast, call = player.userLibrary()::save)
        // The newly saved podcast comes first, ahead of the earlier one, and removing it restores
        // the row.
        assertEquals("Podcasts: Kitchen Table Science, Small Town Ledger, Explore podcasts", library.texts()[2])
        answered(podcast, call = player.userLibrary()::remove)
        assertEquals("Podcasts: Small Town Ledger, Explore podcasts", library.texts()[2])
    }

    @Test
    fun removingAnArtistWhoseStationLookupFailsReportsTheErrorToTheCallerAlone() {
        signIn("remover@example.com")
        val crashes = mutableListOf<Throwable>()
        val thread = Thread.currentThread()
        val handler = thread.uncaughtExceptionHandler
        // Exceptions escaping on this thread are collected into crashes. The finally block
        // restores the old handler and clears the backend's failure.
        thread.setUncaughtExceptionHandler { _, e -> crashes.add(e) }
        AppHost.backend.fail(503)
        try {
            var error: Throwable? = null
            // The backend fails every request, so this removal's artist station lookup fails. Its
            // error must reach this callback.
            IHeartUserLibrary.INSTANCE.remove(MediaItem("Mara Quill", "", "302", "ARTIST")) { error = it }
            AppHost.waitFor("the lookup's error") { error != null }
            // settle lets queued work run, so if the error were also delivered as a crash it would
            // be collected before crashes is checked.
            AppHost.settle()
            assertEquals(emptyList<Throwable>(), crashes)
        } finally {
            AppHost.backend.fail(0)
            thread.uncaughtExceptionHandler = handler
        }
    }

    @Test
    fun afterSigningInFromSettingsAnExploreCardLeadsToItsHomeRow() {
        // Starts anonymous, so the library tab stays hidden until the sign-in from settings.
        IHeartPrefs().isUserAnon = true
        val activity = AppHost.launch().get()
        AppHost.waitFor("the home rows") { activity.tab(R.id.homeContainer)?.adapter != null }
        activity.findViewById<View>(R.id.settingsTextView).requestFocus()
        val code = { activity.findViewById<TextView>(R.id.signInDisplay)?.text.toString() }
        AppHost.waitFor("a sign-in code") { code().length == 6 }
        AppHost.backend.activate(code(), "explorer@example.com")
        AppHost.waitFor("the library tab") { activity.findViewById<View>(R.id.libraryParent).visibility == View.VISIBLE }
        // The tab shows with the profile; the account change that reloads the library follows the config.
        AppHost.waitFor("the account's library") { MyLibraryRepo.data.value?.size == 4 }
        activity.findViewById<View>(R.id.libraryTextView).requestFocus()
        // Expects four rows (stations, artists, podcasts and playlists), each holding only its
        // explore card for this new account.
        AppHost.waitFor("the library rows") { activity.tab(R.id.libraryContainer)?.rows().orEmpty().size == 4 }

        val library = activity.tab(R.id.libraryContainer)!!
        assertEquals("Podcasts: Explore podcasts", library.texts()[2])
        // Selects the podcasts row and lets the grid lay out first, since
        // findViewHolderForAdapterPosition returns null for positions not yet laid out.
        library.setSelectedPosition(2, false)
        AppHost.settle()
        val podcastsRow = library.getRowViewHolder(2) as ListRowPresenter.ViewHolder
        // Position 0 of the podcasts row is its Explore podcasts card, as the assertion above
        // shows.
        val card = (podcastsRow.gridView.findViewHolderForAdapterPosition(0) as ItemBridgeAdapter.ViewHolder).viewHolder.view
        card.requestFocus()
        card.performClick()
        AppHost.settle(1000)

        // Clicking the card must make home visible, put focus in its grid, and select a podcast
        // item on the trending row.
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.homeContainer).visibility)
        val home = activity.tab(R.id.homeContainer)!!
        assertTrue(home.verticalGridView.hasFocus())
        val row = home.getRowViewHolder(home.selectedPosition) as ListRowPresenter.ViewHolder
        assertEquals(activity.getString(R.string.cat_trending), row.row.headerItem.name)
        assertEquals(ContentType.PODCAST, ((row.row as ListRow).adapter.get(row.gridView.selectedPosition) as MediaItem).type)
    }

    @Test
    fun aCardReusedForAnExploreCardDropsThePlayingAndLockMarks() {
        // Binds a single view holder to several items in turn, as happens when a card is recycled.
        val presenter = CardPresenter(AppHost.app)
        val card = presenter.onCreateViewHolder(FrameLayout(AppHost.app))
        val shown = { id: Int -> card.view.findViewById<View>(id).visibility == View.VISIBLE }
        // A track item shows the lock, and an explore card bound next must hide it. The same holds
        // for playingBackground after an active station.
        presenter.onBindViewHolder(card, MediaItem("Neon Rain", "", "601", "TRACK").setSongId("601"))
        assertTrue(shown(R.id.lockBackground))
        presenter.onBindViewHolder(card, ExploreItem(R.string.my_library_stations))
        assertFalse(shown(R.id.lockBackground))
        presenter.onBindViewHolder(card, MediaItem("Harbor 98.1", "", "101", "LIVE").apply { isActive = true })
        assertTrue(shown(R.id.playingBackground))
        presenter.onBindViewHolder(card, ExploreItem(R.string.my_library_stations))
        assertFalse(shown(R.id.playingBackground))
    }

    @Test
    fun aRowWhoseFeatureIsOffIsDroppedWithItsItems() {
        signIn("flags@example.com")
        answered(station, artist, call = IHeartUserLibrary.INSTANCE::save)
        // Turns off only artist radio and podcasts. FeatureFlag.reset in finally undoes the sync
        // for later tests.
        FeatureFlag.sync(FeatureFlagsModel(artistRadio = false, playlistRadio = true, customRadio = true, extrasNav = true,
            forYou = true, liveRadio = true, liveRadioCountryNav = true, ondemand = true, perfectFor = true, podcasts = false, subscription = true))
        try {
            // The Artists and Podcasts rows are dropped along with the saved artist. The
            // repository's rows carry no explore cards, so Playlists has nothing after its header.
            assertEquals(listOf("Stations: Granite Rock 101.5", "Playlists: "), MyLibraryRepository().getLibrary().blockingGet().texts())
        } finally {
            FeatureFlag.reset()
        }
    }

    @Test
    fun anAnonymousAccountHasNoLibraryTabAndNoLibraryCalls() {
        IHeartPrefs().isUserAnon = true
        val activity = AppHost.launch().get()
        AppHost.waitFor("the home rows") { activity.tab(R.id.homeContainer)?.adapter != null }
        // An anonymous user's library tab is GONE.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.libraryParent).visibility)

        // The proxy service throws on any call, so the repository must return an empty library
        // without making any request.
        val noCalls = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(MainRetrofitService::class.java)) { _, method, _ ->
            throw AssertionError("called " + method.name)
        } as MainRetrofitService
        assertEquals(emptyList<MyLibraryRow>(), MyLibraryRepository(noCalls).getLibrary().blockingGet())
    }
}
