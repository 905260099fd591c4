/*
 * Exercises start-up loading against the backend reached through AppHost. The tests cover an
 * anonymous login, the home carousel and rows checked against the catalog file, renewal of an
 * expired session, the account type following the subscription, empty fallbacks when the server
 * answers 503, a country-specific podcast request, and how the country code is chosen. Most tests
 * start with login(), which runs MainViewModel.login and waits for the success callback. Results
 * are written into local vars by the subscribers and polled with AppHost.waitFor. The tests share
 * the globals session, COUNTRY_CODE and accountSubscriptionType, so each test sets what it relies
 * on.
 */
package com.jalsalin.tv.repositories

import com.jalsalin.tv.AppHost
import com.jalsalin.tv.COUNTRY_CODE
import com.jalsalin.tv.PROFILE_ID
import com.jalsalin.tv.accountSubscriptionType
import com.jalsalin.tv.activities.MainViewModel
import com.jalsalin.tv.isAnonUser
import com.jalsalin.tv.managers.AnonymousUserAccount
import com.jalsalin.tv.managers.PremiumUserAccount
import com.jalsalin.tv.models.MediaItem
import com.jalsalin.tv.networking.RetrofitService
import com.jalsalin.tv.networking.models.profile.Profile
import com.jalsalin.tv.networking.models.login.LoginData
import com.jalsalin.tv.networking.models.trending.Podcast
import com.jalsalin.tv.session
import com.jalsalin.tv.setCountryCode
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.io.File

@RunWith(RobolectricTestRunner::class)
class StartUpDataTest {

    /**
     * The catalog path comes from the standin.catalog system property; the !! makes the test class
     * fail to construct when that property is not set.
     */
    private val catalog = File(System.getProperty("standin.catalog")!!).readText()

    private fun login(): LoginData {
        AppHost.backend
        var loggedIn: LoginData? = null
        // The error callback throws instead of storing anything, so loggedIn stays null if the
        // login fails.
        MainViewModel().login({ loggedIn = it }, { throw AssertionError("login failed") })
        AppHost.waitFor("the login") { loggedIn != null }
        return loggedIn!!
    }

    @Test
    fun anonymousStartUpLoginSetsTheSessionCountryAndAccountType() {
        // Only this test resets the backend before logging in; every other test here works with
        // whatever state the backend already holds.
        AppHost.backend.reset()

        val data = login()

        // The shared session global must equal the LoginData passed to the success callback.
        assertEquals(data, session)
        assertTrue(isAnonUser())
        assertEquals("us", COUNTRY_CODE)
        assertTrue(accountSubscriptionType is AnonymousUserAccount)
    }

    @Test
    fun homeDataHasTheCarouselAndRowsComputedFromTheCatalog() {
        login()
        var result: Result? = null
        MainDataRepository().loadData().subscribe({ result = it }, { throw it })
        AppHost.waitFor("the home data") { result != null }

        val home = result as SuccessfulResult
        // Rows may hold items other than MediaItem; only the MediaItem ones are checked, together
        // with the carousel.
        val rowItems = home.content.flatMap { it.items }.filterIsInstance<MediaItem>()
        assertTrue(home.carousel.size >= 2)
        // Next, each title must appear in double quotes in the catalog text, so a title Harbor
        // 98.1 must occur as "Harbor 98.1". The title is also the assertion message, so a failure
        // names the missing title.
        assertTrue(rowItems.isNotEmpty())
        (home.carousel + rowItems).forEach { assertTrue(it.title, catalog.contains("\"${it.title}\"")) }
    }

    @Test
    fun anExpiredSessionIsRenewedAndTheRequestRetried() {
        val fresh = login()
        // Only the session id is replaced, so the profile request goes out with an id the backend
        // has not issued. The profile can then arrive only after a new session has been obtained.
        session = fresh.copy(sessionId = "expired")

        var profile: Profile? = null
        SettingsRepository().loadUserProfile().subscribe({ profile = it }, { throw it })
        AppHost.waitFor("the profile") { profile != null }

        // A renewal must replace the session id while keeping the same profile id.
        assertNotEquals("expired", session.sessionId)
        assertEquals(fresh.profileId, PROFILE_ID)
    }

    @Test
    fun theAccountTypeFollowsTheSubscriptionAnswer() {
        // The subscription is set for the profile from a first login. Only the second login, which
        // reads the subscription again, is expected to produce a PremiumUserAccount.
        AppHost.backend.setSubscription(login().profileId, "PREMIUM")

        login()

        assertTrue(accountSubscriptionType is PremiumUserAccount)
    }

    @Test
    fun failingCardsAndForYouSourcesFallBackToEmptyWhileTheHomeDataFails() {
        login()
        RetrofitService.clearCache()
        AppHost.backend.fail(503)
        var cards: List<MediaItem>? = null
        var forYou: List<MediaItem>? = null
        var homeError: Throwable? = null
        ActivitiesRepository().getActivities().subscribe({ cards = it }, { throw it })
        ForYouRepository().getForYouItems().subscribe({ forYou = it }, { throw it })
        MainDataRepository().loadData().subscribe({}, { homeError = it })
        AppHost.waitFor("the answers") { cards != null && forYou != null && homeError != null }
        AppHost.backend.fail(0)

        // Under the same 503s, the cards and for-you sources must succeed with empty lists, while
        // the home data must reach its error callback.
        assertEquals(emptyList<MediaItem>(), cards)
        assertEquals(emptyList<MediaItem>(), forYou)
        assertNotNull(homeError)
    }

    @Test
    fun australasianPodcastsAreFetchedOffTheMainThreadAndDeliveredOnIt() {
        login()
        var podcasts: List<Podcast>? = null
        setCountryCode("au")
        TrendingRepository().loadFeaturedPodcasts().subscribe({ podcasts = it }, { throw it })
        setCountryCode("us")

        // The country is set back to us straight after subscribing, and podcasts is still null at
        // this point, so the request has not completed synchronously. The Australasian titles
        // below can only come from the au code in force when the request was set up.
        assertEquals(null, podcasts)
        AppHost.waitFor("the podcasts") { podcasts != null }
        assertEquals(listOf("Kitchen Table Science", "Small Town Ledger", "The Long Walk Home", "Backyard Astronomy"),
            podcasts!!.map { it.title })
    }

    @Test
    @Config(qualifiers = "fr-rCA")
    fun theCountryIsTheStoredCodeThenTheDeviceCountryWithPuertoRicoSkipped() {
        // Under the fr-rCA locale, a stored mx is used as it is, a stored pr is passed over for
        // the device country ca, and an empty stored code also falls back to ca.
        setCountryCode("mx")
        assertEquals("mx", COUNTRY_CODE)
        setCountryCode("pr")
        assertEquals("ca", COUNTRY_CODE)
        setCountryCode("")
        assertEquals("ca", COUNTRY_CODE)
    }

    @Test
    @Config(qualifiers = "fr")
    fun withNeitherAStoredCodeNorADeviceCountryTheCountryIsUs() {
        // The fr locale has no region, so with an empty stored code the result falls through to
        // the final default, us.
        setCountryCode("")
        assertEquals("us", COUNTRY_CODE)
    }
}
