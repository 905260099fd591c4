/*
 * Drives MainActivity with remote keys under Robolectric, checking the home tabs, the focus moves
 * and the question that BACK asks before the app exits. One test starts normally and waits for a
 * home-row title. The other two start with every backend call failing with 503, so the connection
 * error shows instead of the main fragment. They then check that the error's retry brings the rows
 * back once the failure is cleared, or that its exit closes the app. The private extensions read
 * the fragment, the texts on screen and the focused view's id, so each assertion reads what a
 * viewer sees.
 */
package com.jalsalin.tv.activities

import android.view.KeyEvent
import android.view.View
import com.jalsalin.tv.AppHost
import com.jalsalin.tv.R
import com.jalsalin.tv.fragments.MainFragment
import com.jalsalin.tv.isAnonUser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartTest {

    /**
     * Null when the container holds no MainFragment, which is how the connection-error screen is
     * told apart from the home screen.
     */
    private fun MainActivity.mainFragment() =
        supportFragmentManager.findFragmentById(R.id.mainContainer) as? MainFragment

    private fun MainActivity.showsText(text: String) = AppHost.screenTexts(this).contains(text)

    /**
     * Null when nothing in the window has focus; otherwise compared against view ids from R.
     */
    private fun MainActivity.focusedId() = window.decorView.findFocus()?.id

    @Test
    fun launcherStartsLogsInAndShowsTheHomeRowsAndAsksBeforeExit() {
        val activity = AppHost.launch().get()

        // Keys are pressed only after a home-row title shows, so focus moves act on loaded rows
        // rather than an empty screen.
        AppHost.waitFor("the home rows") { activity.showsText("Harbor 98.1") }
        assertTrue(isAnonUser())
        assertTrue(activity.showsText("Home") && activity.showsText("Search") && activity.showsText("Settings"))
        // The library section is hidden at this point, while the session is anonymous.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.libraryParent).visibility)

        // DOWN from the tabs lands on ctaButton and UP returns to the home tab; RIGHT then moves
        // to the search tab, which swaps the visible container from home to search.
        AppHost.press(activity, KeyEvent.KEYCODE_DPAD_DOWN)
        assertEquals(R.id.ctaButton, activity.focusedId())
        AppHost.press(activity, KeyEvent.KEYCODE_DPAD_UP)
        assertEquals(R.id.homeTextView, activity.focusedId())
        AppHost.press(activity, KeyEvent.KEYCODE_DPAD_RIGHT)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.searchContainer).visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.homeContainer).visibility)
        // LEFT goes back to the home tab, so BACK below is pressed from there.
        AppHost.press(activity, KeyEvent.KEYCODE_DPAD_LEFT)

        AppHost.press(activity, KeyEvent.KEYCODE_BACK)
        val message = activity.findViewById<View>(R.id.mainMessage)
        assertEquals(View.VISIBLE, message.visibility)
        assertTrue(activity.showsText(activity.getString(R.string.are_you_sure_txt)))
        assertEquals(R.id.positiveBtn, activity.focusedId())

        // The positive button only dismisses the question and the activity keeps running; the
        // negative button, reached with RIGHT, is the one that finishes it.
        AppHost.press(activity, KeyEvent.KEYCODE_DPAD_CENTER)
        assertEquals(View.GONE, message.visibility)
        assertFalse(activity.isFinishing)

        AppHost.press(activity, KeyEvent.KEYCODE_BACK)
        AppHost.press(activity, KeyEvent.KEYCODE_DPAD_RIGHT)
        assertEquals(R.id.negativeBtn, activity.focusedId())
        AppHost.press(activity, KeyEvent.KEYCODE_DPAD_CENTER)
        assertTrue(activity.isFinishing)
    }

    /**
     * Fails backend calls with 503 until the error message shows, then calls fail(0) so the
     * servers are back for any retry. The error screen has no MainFragment and starts with focus
     * on its positive button.
     */
    private fun connectionError(): MainActivity {
        AppHost.backend.fail(503)
        val activity = AppHost.launch().get()
        AppHost.waitFor("the connection error") {
            activity.showsText(activity.getString(R.string.connection_error_message))
        }
        AppHost.backend.fail(0)
        assertEquals(null, activity.mainFragment())
        assertEquals(R.id.positiveBtn, activity.focusedId())
        return activity
    }

    @Test
    fun withTheServersDownTheErrorShowsAndItsRetryWorksOnceTheyAreBack() {
        val activity = connectionError()
        AppHost.press(activity, KeyEvent.KEYCODE_DPAD_DOWN)
        AppHost.press(activity, KeyEvent.KEYCODE_DPAD_RIGHT)
        AppHost.press(activity, KeyEvent.KEYCODE_DPAD_LEFT)
        // After DOWN, RIGHT and LEFT, focus is back where it began, on the retry button.
        assertEquals(R.id.positiveBtn, activity.focusedId())

        // The retry reaches the recovered backend, so the home rows load in this same activity.
        AppHost.press(activity, KeyEvent.KEYCODE_DPAD_CENTER)

        AppHost.waitFor("the home rows") { activity.showsText("Harbor 98.1") }
    }

    @Test
    fun withTheServersDownExitClosesTheApp() {
        val activity = connectionError()
        // RIGHT moves to the exit button and UP leaves focus there; choosing it finishes the
        // activity.
        AppHost.press(activity, KeyEvent.KEYCODE_DPAD_RIGHT)
        AppHost.press(activity, KeyEvent.KEYCODE_DPAD_UP)
        assertEquals(R.id.negativeBtn, activity.focusedId())

        AppHost.press(activity, KeyEvent.KEYCODE_DPAD_CENTER)
        assertTrue(activity.isFinishing)
    }
}
