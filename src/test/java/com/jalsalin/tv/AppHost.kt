package com.jalsalin.tv

import android.app.Activity
import android.app.Dialog
import android.content.ComponentName
import android.content.ContextWrapper
import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.media.MediaBrowserServiceCompat
import androidx.test.platform.app.InstrumentationRegistry
import backend.StandIn
import com.jalsalin.tv.activities.MainActivity
import com.jalsalin.tv.media.MediaPlaybackService
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowViewRootImpl
import java.time.Duration

/**
 * The host's part under Robolectric, which a TV device does itself: the remote servers (the
 * stand-in), binding and starting the app's services, the launcher intent, remote-control keys and
 * time passing. Everything shown comes from the app's own classes.
 */
object AppHost {

    /** The stand-in for the remote servers, started once per JVM. */
    val backend: StandIn
        get() = StandIn.start()

    /**
     * Robolectric makes a new application for each test, so this is read fresh each time.
     */
    val app: IHeartApplication
        get() = RuntimeEnvironment.getApplication() as IHeartApplication

    /**
     * Creates the media browser service and binds it for the app's MediaBrowser clients, as the
     * system does for an exported service.
     */
    fun bindMediaService(): MediaPlaybackService {
        // Registered for the browser action with the component set, so the app's MediaBrowser bind
        // resolves to this instance's binder.
        val intent = Intent(MediaBrowserServiceCompat.SERVICE_INTERFACE)
        val component = ComponentName(app, MediaPlaybackService::class.java)
        val service = Robolectric.buildService(MediaPlaybackService::class.java, intent).create().get()
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
            Intent(intent).setComponent(component), component, service.onBind(intent))
        // onCreate asked for PlaybackService to start; this creates it.
        startRequestedServices()
        return service
    }

    /**
     * Destroys each service the app stopped and creates each one it asked to start that isn't
     * running yet, as the system would; bindings are recorded as starts too, so the bound service
     * is skipped.
     */
    fun startRequestedServices() {
        // The map belongs to one application. When a new test brings a new one, stale controllers
        // are dropped without destroy.
        if (runningFor !== app) {
            running.clear()
            runningFor = app
        }
        while (true) {
            // Stops are handled before starts, so a stop then start of the same service ends up
            // running.
            val stopped = shadowOf(app).nextStoppedService ?: break
            running.remove(stopped.component?.className)?.destroy()
        }
        while (true) {
            val intent = shadowOf(app).nextStartedService ?: return
            // Intents without a component are skipped.
            val name = intent.component?.className ?: continue
            // MediaPlaybackService already exists from bindMediaService; building another would
            // replace the companion's service.
            if (name == MediaPlaybackService::class.java.name || name in running) continue
            val type = Class.forName(name).asSubclass(android.app.Service::class.java)
            // Started with flags 0 and start id 1.
            running[name] = Robolectric.buildService(type, intent).create().startCommand(0, 1)
        }
    }

    private val running = mutableMapOf<String, ServiceController<out android.app.Service>>()
    private var runningFor: Any? = null

    /**
     * Starts the app from the TV launcher: the stand-in, the services and MainActivity. A TV has no
     * touch screen, so its windows start out of touch mode and focus asked for in code is taken.
     */
    fun launch(intent: Intent = launcherIntent()): ActivityController<MainActivity> {
        // Must come before the activity is built, so its windows are created out of touch mode.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false)
        backend
        bindMediaService()
        return Robolectric.buildActivity(MainActivity::class.java, intent).setup().windowFocusChanged(true)
    }

    fun launcherIntent(): Intent = Intent(Intent.ACTION_MAIN)
        .addCategory(Intent.CATEGORY_LEANBACK_LAUNCHER)
        .setComponent(ComponentName(app, MainActivity::class.java))

    /**
     * Lets [millis] of time pass: the main looper runs what is due while the app's background
     * threads (network, player) work in real time.
     */
    fun settle(millis: Long = 500) {
        var left = millis
        while (left > 0) {
            // idleFor advances only the simulated clock; the real sleep gives background threads
            // time to post results. settle(500) runs 25 steps of 20 ms.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(STEP))
            startRequestedServices()
            Thread.sleep(STEP)
            left -= STEP
        }
    }

    /** Lets time pass until [done] holds, failing after [timeoutMillis]. */
    fun waitFor(what: String, timeoutMillis: Long = 60000, done: () -> Boolean) {
        var waited = 0L
        while (!done()) {
            // Only step time is counted, not time spent in done(). The default 60000 ms allows
            // about 3000 steps.
            if (waited > timeoutMillis) throw AssertionError("Timed out waiting for $what")
            settle(STEP)
            waited += STEP
        }
    }

    /** The dialog showing over the activity's window, if any: it has the focus and takes the keys. */
    fun dialog(activity: Activity): Dialog? = ShadowDialog.getShownDialogs().lastOrNull { dialog ->
        dialog.isShowing && generateSequence(dialog.context) { (it as? ContextWrapper)?.baseContext }.any { it === activity }
    }

    /** The window that has the focus: the dialog showing over the activity, or the activity's own. */
    fun focusedWindow(activity: Activity): View = (dialog(activity)?.window ?: activity.window).decorView

    /**
     * Presses a remote-control key on the focused window, as the input system delivers it (so
     * unhandled D-pad keys move the focus), then lets the app settle. The window manager gives that
     * window the focus first, without which it drops keys. Robolectric's Activity.getCurrentFocus
     * answers only what is set on it, so the focused view is set there as the window has it.
     */
    fun press(activity: Activity, keyCode: Int, settleMillis: Long = 500) {
        val time = SystemClock.uptimeMillis()
        // Set before dispatch so code calling getCurrentFocus during the key sees the window's
        // focused view.
        shadowOf(activity).setCurrentFocus(activity.window.decorView.findFocus())
        val focused = focusedWindow(activity)
        val window = focused.viewRootImpl
        if (!focused.hasWindowFocus()) {
            // The idle delivers the focus change before the keys are sent.
            Shadow.extract<ShadowViewRootImpl>(window).callWindowFocusChanged(true)
            shadowOf(Looper.getMainLooper()).idle()
        }
        // Down and up carry the same time and repeat count 0, a single short press.
        window.dispatchInputEvent(KeyEvent(time, time, KeyEvent.ACTION_DOWN, keyCode, 0))
        window.dispatchInputEvent(KeyEvent(time, time, KeyEvent.ACTION_UP, keyCode, 0))
        settle(settleMillis)
    }

    /**
     * The app's screens as the system stacks them: activities the app starts are created on top,
     * finished ones are closed and their results go back to the one below.
     */
    class Screens(first: ActivityController<out Activity>) {
        /**
         * The intent paired with each activity is handed back with its result to the activity
         * below.
         */
        private val stack = mutableListOf(first to Intent())

        val top: Activity
            get() = stack.last().first.get()

        /** Presses remote keys on the top activity one at a time, following the activities they start or close. */
        fun keys(vararg codes: Int) = codes.forEach { press(top, it); update() }

        fun update() {
            while (true) {
                val intent = shadowOf(app).nextStartedActivity ?: break
                val type = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
                // The covered activity loses focus and stops before the new one is set up.
                stack.last().first.windowFocusChanged(false).pause().stop()
                stack.add(Robolectric.buildActivity(type, intent).setup().windowFocusChanged(true) to intent)
            }
            // Only finishing activities above the first are closed; the first is never popped.
            while (stack.size > 1 && top.isFinishing) {
                val (closed, intent) = stack.removeAt(stack.size - 1)
                // Shadow taken before destroy so the result code and intent are still readable.
                val result = shadowOf(closed.get())
                closed.pause().stop().destroy()
                val below = stack.last().first
                // The result arrives after restart and start but before resume, when the activity
                // below returns.
                below.restart().start()
                shadowOf(below.get()).receiveResult(intent, result.resultCode, result.resultIntent)
                below.resume().windowFocusChanged(true)
            }
        }
    }

    /** The texts of the visible text views on the activity's screen and the dialog over it, in drawing order. */
    fun screenTexts(activity: Activity): List<String> {
        val texts = mutableListOf<String>()
        fun collect(view: View) {
            // An invisible or gone view hides its whole subtree, so its children aren't visited.
            if (view.visibility != View.VISIBLE) return
            if (view is TextView && view.text.isNotBlank()) texts.add(view.text.toString())
            if (view is ViewGroup) for (i in 0 until view.childCount) collect(view.getChildAt(i))
        }
        collect(activity.window.decorView)
        dialog(activity)?.let { collect(it.window!!.decorView) }
        return texts
    }

    /**
     * 20 ms per step, for both the looper idle and the real sleep.
     */
    private const val STEP = 20L
}
