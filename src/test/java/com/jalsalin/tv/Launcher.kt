package com.jalsalin.tv

import android.app.Activity
import android.app.Notification
import android.app.NotificationManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.view.Gravity
import android.view.KeyEvent
import android.view.WindowManager
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The host of the start command (tools/start.sh): starts the app as the TV launcher does, then
 * sends the remote-control keys of -Dkeys one at a time (UP, DOWN, LEFT, RIGHT, ENTER, BACK, or
 * WAIT<seconds> to let time pass), to the dialog when one shows. After the start and after each key
 * it writes a PNG of the screen into -Dshots and prints the texts on screen. Not a test: surefire
 * runs it only when named.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Launcher {

    @Test
    fun run() {
        // Keys may be split by commas or spaces, and blanks are dropped, so "UP,,DOWN " gives two
        // keys. With no property set, only the start screen is shown.
        val keys = System.getProperty("keys", "").split(',', ' ').filter { it.isNotBlank() }
        val shots = File(System.getProperty("shots", "target/shots")).apply { mkdirs() }
        val screens = AppHost.Screens(AppHost.launch())
        val log = StringBuilder()

        fun show(step: Int, name: String) {
            screens.update()
            // The step is zero-padded, e.g. "03-up.png", so the files sort in key order up to step
            // 99.
            val file = File(shots, "%02d-%s.png".format(step, name))
            file.outputStream().use { screenshot(screens.top).compress(Bitmap.CompressFormat.PNG, 100, it) }
            val texts = AppHost.screenTexts(screens.top)
            // A view with no id (id not above 0) is named by its class.
            val focus = AppHost.focusedWindow(screens.top).findFocus()?.let { if (it.id > 0) it.resources.getResourceEntryName(it.id) else it.javaClass.simpleName }
            val closed = if (screens.top.isFinishing) " (closed)" else ""
            log.append("== $step $name: ${screens.top.javaClass.simpleName}$closed, focus on $focus, ${file.name}\n")
            texts.forEach { log.append("   $it\n") }
            // This prints only this step's block, from the last "== " header on.
            print(log.substring(log.lastIndexOf("== ")))
        }

        AppHost.settle(START_MILLIS)
        show(0, "start")
        keys.forEachIndexed { index, key ->
            val wait = key.removePrefix("WAIT").toLongOrNull()
            if (wait != null) {
                AppHost.settle(wait * 1000)
            } else {
                // Update first so the key reaches whatever screen the previous key brought to the
                // top.
                screens.update()
                // For example, ENTER maps to KEYCODE_DPAD_CENTER. BACK has no entry, so it becomes
                // KEYCODE_BACK.
                AppHost.press(screens.top, KeyEvent.keyCodeFromString("KEYCODE_" + (KEY_NAMES[key.uppercase()] ?: key.uppercase())))
                AppHost.settle(KEY_MILLIS)
            }
            show(index + 1, key.lowercase())
        }
        log.append("== the stand-in's reports: " + AppHost.backend.reports().joinToString { "${it["kind"]} ${(it["body"] as? Map<*, *>)?.get("status") ?: ""}".trim() } + "\n")
        val notifications = shadowOf(AppHost.app.getSystemService(NotificationManager::class.java)).allNotifications
            .filter { it.category == Notification.CATEGORY_RECOMMENDATION }
        log.append("== the launcher's recommendations: " + notifications.joinToString { "${it.extras.getCharSequence(Notification.EXTRA_TITLE)}" } + "\n")
        // This prints only the two summary lines appended above.
        print(log.substring(log.lastIndexOf("== the stand-in")))
        File(shots, "screens.txt").writeText(log.toString())
    }

    /** The activity's window with the dialog shown over it, if any, placed and dimmed as the window manager does. */
    private fun screenshot(activity: Activity): Bitmap {
        val decor = activity.window.decorView
        val bitmap = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        decor.draw(canvas)
        AppHost.dialog(activity)?.window?.let { window ->
            val attributes = window.attributes
            // dimAmount (0 to 1) becomes the alpha byte of black, e.g. 0.6 gives 153, or
            // 0x99000000. It is drawn before the dialog so that only what lies behind the dialog
            // is dimmed.
            if (attributes.flags and WindowManager.LayoutParams.FLAG_DIM_BEHIND != 0) canvas.drawColor((attributes.dimAmount * 255).toInt() shl 24)
            val at = Rect()
            // This places the dialog's size inside the activity's bounds by its gravity and x/y
            // offsets, and writes the result into at.
            Gravity.apply(attributes.gravity, window.decorView.width, window.decorView.height, Rect(0, 0, decor.width, decor.height), attributes.x, attributes.y, at)
            canvas.translate(at.left.toFloat(), at.top.toFloat())
            window.decorView.draw(canvas)
        }
        return bitmap
    }

    private companion object {
        const val START_MILLIS = 8000L
        const val KEY_MILLIS = 1500L
        val KEY_NAMES = mapOf("UP" to "DPAD_UP", "DOWN" to "DPAD_DOWN", "LEFT" to "DPAD_LEFT",
            "RIGHT" to "DPAD_RIGHT", "ENTER" to "DPAD_CENTER")
    }
}
