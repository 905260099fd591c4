package com.jalsalin.tv

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File

/**
 * The host of the start command (tools/start.sh): starts the app as the TV launcher does, then
 * sends the remote-control keys of -Dkeys one at a time (UP, DOWN, LEFT, RIGHT, ENTER, BACK, or
 * WAIT<seconds> to let time pass). After the start and after each key it writes a PNG of the screen
 * into -Dshots and prints the texts on screen. Not a test: surefire runs it only when named.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Launcher {

    @Test
    fun run() {
        val keys = System.getProperty("keys", "").split(',', ' ').filter { it.isNotBlank() }
        val shots = File(System.getProperty("shots", "target/shots")).apply { mkdirs() }
        val screens = AppHost.Screens(AppHost.launch())
        val log = StringBuilder()

        fun show(step: Int, name: String) {
            screens.update()
            val file = File(shots, "%02d-%s.png".format(step, name))
            file.outputStream().use { screenshot(screens.top).compress(Bitmap.CompressFormat.PNG, 100, it) }
            val texts = AppHost.screenTexts(screens.top)
            val focus = focused(screens.top.window.decorView)?.let { if (it.id > 0) it.resources.getResourceEntryName(it.id) else it.javaClass.simpleName }
            log.append("== $step $name: ${screens.top.javaClass.simpleName}, focus on $focus, ${file.name}\n")
            texts.forEach { log.append("   $it\n") }
            print(log.substring(log.lastIndexOf("== ")))
        }

        AppHost.settle(START_MILLIS)
        show(0, "start")
        keys.forEachIndexed { index, key ->
            val wait = key.removePrefix("WAIT").toLongOrNull()
            if (wait != null) {
                AppHost.settle(wait * 1000)
            } else {
                screens.update()
                AppHost.press(screens.top, KeyEvent.keyCodeFromString("KEYCODE_" + (KEY_NAMES[key.uppercase()] ?: key.uppercase())))
                AppHost.settle(KEY_MILLIS)
            }
            show(index + 1, key.lowercase())
        }
        log.append("== the stand-in's reports: " + AppHost.backend.reports().joinToString { "${it["kind"]} ${(it["body"] as? Map<*, *>)?.get("status") ?: ""}".trim() } + "\n")
        print(log.substring(log.lastIndexOf("== ")))
        File(shots, "screens.txt").writeText(log.toString())
    }

    private fun focused(view: View): View? = if (view.isFocused) view else
        (view as? ViewGroup)?.let { group -> (0 until group.childCount).asSequence().mapNotNull { focused(group.getChildAt(it)) }.firstOrNull() }

    /** The activity's window with the dialog shown over it, if any, where each sits on screen. */
    private fun screenshot(activity: Activity): Bitmap {
        val decor = activity.window.decorView
        val bitmap = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        decor.draw(canvas)
        ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.window?.decorView?.let { dialog ->
            val at = IntArray(2).also { dialog.getLocationOnScreen(it) }
            canvas.translate(at[0].toFloat(), at[1].toFloat())
            dialog.draw(canvas)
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
