/*
 * Covers the settings tab, opened with openSettings(). The tests check the about row with its
 * version and five-click animation, the privacy and terms pages, and the autoplay choice stored in
 * the profile. They also check the redirect of a premium account to the account page and the
 * choice of policy URLs by country and language. Most tests press keys through keys(), which
 * settles after each key, then read screen texts or view state.
 */
package com.jalsalin.tv.fragments.settings

import android.view.KeyEvent.KEYCODE_DPAD_CENTER
import android.view.KeyEvent.KEYCODE_DPAD_DOWN
import android.view.KeyEvent.KEYCODE_DPAD_RIGHT
import android.view.View
import com.jalsalin.tv.AppHost
import com.jalsalin.tv.BuildConfig
import com.jalsalin.tv.PROFILE_ID
import com.jalsalin.tv.R
import com.jalsalin.tv.activities.MainActivity
import com.jalsalin.tv.countryCode
import com.jalsalin.tv.media.MediaHost
import com.jalsalin.tv.networking.models.profile.Profile
import com.jalsalin.tv.repositories.SettingsRepository
import com.jalsalin.tv.utils.SettingsUrls
import java.net.URLDecoder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowChoreographer

@RunWith(RobolectricTestRunner::class)
class SettingsPagesTest {

    /**
     * Any rotation, alpha, scale or translation away from its resting value counts as the
     * animation having run.
     */
    private fun View.moved() = rotation != 0f || rotationX != 0f || alpha != 1f || scaleX != 1f || scaleY != 1f ||
            translationX != 0f || translationY != 0f

    @Test
    fun aboutShowsTheVersionAndTheFifthClickPlaysTheAnimation() {
        val activity = openSettings()
        // Three DOWNs from the tab reach the about row.
        keys(activity, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_DOWN)
        assertTrue(AppHost.screenTexts(activity).contains(
                "AndroidTV " + activity.getString(R.string.about_version, BuildConfig.VERSION_NAME)))

        val root = activity.findViewById<View>(android.R.id.content)
        // Four clicks leave the root at rest and keep focus on about.
        keys(activity, KEYCODE_DPAD_CENTER, KEYCODE_DPAD_CENTER, KEYCODE_DPAD_CENTER, KEYCODE_DPAD_CENTER)
        assertFalse(root.moved())
        assertTrue(activity.findViewById<View>(R.id.about).isFocused)
        // The fifth click is sent with the choreographer paused and no settle, and waitFor then
        // looks for the root while it is out of place.
        ShadowChoreographer.setPaused(true)
        keys(activity, KEYCODE_DPAD_CENTER, settle = 0)
        AppHost.waitFor("the animation") { root.moved() }
        assertTrue(activity.findViewById<View>(R.id.homeTextView).isFocused)
    }

    @Test
    fun privacyPolicyAndTermsOfUseShowTheirPages() {
        val activity = openSettings()
        // Four DOWNs reach the privacy policy and one more reaches the terms; each page's text is
        // polled until it shows.
        keys(activity, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_DOWN)
        AppHost.waitFor("the privacy notice") {
            AppHost.screenTexts(activity).any { it.contains("keeps only what you give it, in memory, until it restarts.") }
        }
        keys(activity, KEYCODE_DPAD_DOWN)
        AppHost.waitFor("the terms of use") {
            AppHost.screenTexts(activity).any { it.contains("for testing. Listen, search and save as you like.") }
        }
    }

    @Test
    fun theAutoPlayChoiceIsSavedToTheProfileAndShownOnTheNextStart() {
        val activity = openSettings()
        // DOWN twice, RIGHT and CENTER select disableAutoPlay.
        keys(activity, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_CENTER)
        AppHost.waitFor("no autoplay") { activity.findViewById<View>(R.id.disableAutoPlay).isActivated }
        var profile: Profile? = null
        // The profile is loaded again through SettingsRepository, to check that DISABLED was
        // saved.
        SettingsRepository().loadUserProfile().subscribe { loaded -> profile = loaded }
        AppHost.waitFor("the profile") { profile != null }
        assertEquals(SettingsRepository.DISABLED, profile!!.preferences?.playOnStartUp)

        activity.finish()
        // A new activity must show the saved choice: disable is activated and enable is not.
        val next = openSettings()
        keys(next, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_DOWN)
        AppHost.waitFor("no autoplay") { next.findViewById<View>(R.id.disableAutoPlay).isActivated }
        assertFalse(next.findViewById<View>(R.id.enableAutoPlay).isActivated)
    }

    @Test
    fun aPremiumAccountSentToTheSubscriptionPageGetsTheAccountPage() {
        openSettings()
        // The subscription change and stopApp come before the flag is set, so the new launch reads
        // a premium account with the flag already on.
        AppHost.backend.setSubscription(PROFILE_ID, "PREMIUM")
        MediaHost.stopApp()
        // As the full-screen player's upgrade leaves it for the main screen.
        MainActivity.showSubscriptionsOnResume = true
        val activity = AppHost.launch().get()
        AppHost.waitFor("the account page") { activity.isOnAccountPage() }
        // Reset here so the next test starts as a fresh install.
        MediaHost.uninstall()
    }

    @Test
    fun policyPagesArePickedByCountryThenLanguage() {
        // Sets the global countryCode and the locale qualifier, then decodes each policy URL and
        // keeps the text between its first two double quotes.
        fun slugs(country: String, language: String): String {
            countryCode = country
            RuntimeEnvironment.setQualifiers(language)
            return SettingsUrls.values().joinToString { URLDecoder.decode(it.url(), "UTF-8").split('"')[1] }
        }
        // The US depends on language, and Canada falls back to English pages for German; Mexico
        // and New Zealand ignore the language. Brazil gets the default US English pages.
        assertEquals("privacy-and-cookie-notice, terms-of-use", slugs("us", "en"))
        assertEquals("poltica-de-privacidad-y-cookies, terminos-de-uso-de-la-radio", slugs("us", "es"))
        assertEquals("privacy-fr-ca, terms-fr-ca", slugs("ca", "fr"))
        assertEquals("privacy-en-ca, terms-en-ca", slugs("ca", "de"))
        assertEquals("poltica-de-privacidad-mexico, trminos-de-uso-mexico", slugs("mx", "de"))
        assertEquals("privacy-and-cookie-notice-nz, terms-of-use-nz", slugs("nz", "fr"))
        assertEquals("privacy-and-cookie-notice, terms-of-use", slugs("br", "es"))
    }
}
