package com.jalsalin.tv.fragments.settings

import android.view.KeyEvent
import com.jalsalin.tv.AppHost
import com.jalsalin.tv.activities.MainActivity

/**
 * Starts the app and moves right from the home tab to the settings tab.
 */
fun openSettings(): MainActivity {
    val activity = AppHost.launch().get()
    AppHost.waitFor("the home rows") { AppHost.screenTexts(activity).contains("Harbor 98.1") }
    // Two RIGHTs: Home, then Search, then Settings.
    keys(activity, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_RIGHT)
    return activity
}

/** Presses remote keys one at a time, letting the app settle after each. */
fun keys(activity: MainActivity, vararg codes: Int, settle: Long = 500) {
    // Each key waits settle ms, 500 by default, before the next.
    codes.forEach { AppHost.press(activity, it, settle) }
}
