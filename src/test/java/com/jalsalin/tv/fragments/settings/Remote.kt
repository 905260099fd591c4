package com.jalsalin.tv.fragments.settings

import android.view.KeyEvent
import com.jalsalin.tv.AppHost
import com.jalsalin.tv.activities.MainActivity

/** A television screen, where the D-pad moves focus between the tabs and the settings items. */
const val TV = "w960dp-h540dp-land-television"

/**
 * Starts the app with its window focused and moves right from the home tab to the settings tab.
 */
fun openSettings(): MainActivity {
    val controller = AppHost.launch()
    controller.windowFocusChanged(true)
    val activity = controller.get()
    AppHost.waitFor("the home rows") { AppHost.screenTexts(activity).contains("Harbor 98.1") }
    keys(activity, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_RIGHT)
    return activity
}

/** Presses remote keys through the window's view root, which moves focus as a TV does. */
fun keys(activity: MainActivity, vararg codes: Int, settle: Long = 500) {
    for (code in codes) {
        val root = activity.window.decorView.viewRootImpl
        root.dispatchInputEvent(KeyEvent(KeyEvent.ACTION_DOWN, code))
        root.dispatchInputEvent(KeyEvent(KeyEvent.ACTION_UP, code))
        AppHost.settle(settle)
    }
}
