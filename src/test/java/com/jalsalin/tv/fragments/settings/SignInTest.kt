/*
 * Robolectric tests that drive the settings page's sign-in with D-pad keys against the backend
 * that AppHost holds. The backend's accounts are reset before each test. Each test reads the page
 * through three helpers: the sign-in display's text, the sign-in button, and whether the library
 * tab is visible. The display shows a six-character code while the user is anonymous and the
 * account's email once the backend activates that code. Tests therefore wait on its length or
 * content rather than on fixed delays.
 */
package com.jalsalin.tv.fragments.settings

import android.view.KeyEvent.KEYCODE_DPAD_CENTER
import android.view.KeyEvent.KEYCODE_DPAD_DOWN
import android.view.KeyEvent.KEYCODE_DPAD_RIGHT
import android.view.KeyEvent.KEYCODE_DPAD_UP
import android.view.View
import android.widget.TextView
import com.jalsalin.tv.AppHost
import com.jalsalin.tv.R
import com.jalsalin.tv.accountSubscriptionType
import com.jalsalin.tv.activities.MainActivity
import com.jalsalin.tv.isAnonUser
import com.jalsalin.tv.isPremiumAccount
import com.jalsalin.tv.managers.AnonymousUserAccount
import com.jalsalin.tv.managers.FreeUserAccount
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/** Drawn as on screen, so the views have the sizes that focus moves by. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SignInTest {

    private fun MainActivity.code() = findViewById<TextView>(R.id.signInDisplay).text.toString()

    private fun MainActivity.signInButton() = findViewById<TextView>(R.id.signInBtn)

    private fun MainActivity.libraryShown() = findViewById<View>(R.id.libraryParent).visibility == View.VISIBLE

    /**
     * Runs before every test, so an account activated by an earlier test cannot leave this one
     * signed in.
     */
    @Before
    fun forgetAccounts() = AppHost.backend.reset()

    @Test
    fun theCodeIsPolledUntilTheWebsiteActivatesItAndANewCodeCanBeAskedFor() {
        val activity = openSettings()
        // Waits for the first code, then lets 3000 ms pass. Polling without an activation must
        // neither sign in nor replace the code.
        AppHost.waitFor("a code") { activity.code().length == 6 }
        val first = activity.code()
        AppHost.settle(3000)
        assertTrue(isAnonUser())
        assertEquals(first, activity.code())
        assertFalse(activity.libraryShown())

        // Down then right must land focus on the sign-in button, which the next line checks before
        // center presses it.
        keys(activity, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_RIGHT)
        assertTrue(activity.signInButton().isFocused)
        keys(activity, KEYCODE_DPAD_CENTER)
        // Pressing the button asks for another code, so this waits for a six-character code that
        // differs from the first.
        AppHost.waitFor("a new code") { activity.code().length == 6 && activity.code() != first }
        // Only the replacement code is activated, so signing in shows that polling followed the
        // new code.
        AppHost.backend.activate(activity.code(), "ada@example.com")

        // Both must hold at once: the email has replaced the code on the display, and the
        // subscription type is a FreeUserAccount.
        AppHost.waitFor("the account's email and type") {
            activity.code() == "ada@example.com" && accountSubscriptionType is FreeUserAccount
        }
        assertEquals(activity.getString(R.string.sign_out), activity.signInButton().text)
        assertTrue(activity.libraryShown())
        assertFalse(isAnonUser())
        // A free account keeps the subscription view gone.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.subscription).visibility)
    }

    @Test
    fun signingOutReturnsToAnAnonymousAccountWithANewCode() {
        val activity = openSettings()
        AppHost.waitFor("a code") { activity.code().length == 6 }
        // activate returns the profile id, which setSubscription needs to make this account
        // premium before the app reads it.
        val profileId = AppHost.backend.activate(activity.code(), "grace@example.com")
        AppHost.backend.setSubscription(profileId, "PREMIUM")
        AppHost.waitFor("the account's email") { activity.code() == "grace@example.com" }
        assertTrue(isPremiumAccount)

        // Down, down, up, right should end on the sign-in button. The display is checked again so
        // the account page is showing before center is pressed.
        keys(activity, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_UP, KEYCODE_DPAD_RIGHT)
        AppHost.waitFor("the account page again") { activity.code() == "grace@example.com" }
        assertTrue(activity.signInButton().isFocused)
        keys(activity, KEYCODE_DPAD_CENTER)

        // Signing out must bring back an anonymous user and a new six-character code together, and
        // the library tab hides again.
        AppHost.waitFor("the anonymous account") { isAnonUser() && activity.code().length == 6 }
        assertFalse(activity.libraryShown())
        assertTrue(accountSubscriptionType is AnonymousUserAccount)
    }
}
