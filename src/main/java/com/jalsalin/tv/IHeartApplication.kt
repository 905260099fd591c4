/*
 * Application subclass that runs first at process start. Its onCreate publishes itself into the
 * global app, creates the purchasing manager, starts Crashlytics through Fabric, then sets up
 * Prefs and the toast helper. It also serves as the LocaleFetcher whose locale backs the
 * country-code fallback in getCountryCode. It answers memory-trim callbacks from the system by
 * clearing Glide's in-memory image cache.
 */
package com.jalsalin.tv

import android.app.ActivityManager
import android.app.Application
import android.content.ComponentCallbacks2
import android.content.Context
import android.os.Build
import com.bumptech.glide.Glide
import com.bumptech.glide.MemoryCategory
import com.crashlytics.android.Crashlytics
import com.jalsalin.tv.billing.PurchasingManager
import com.jalsalin.tv.interfaces.LocaleFetcher
import com.jalsalin.tv.ui.toast.IHeartToast
import com.jalsalin.tv.utils.Prefs
import io.fabric.sdk.android.Fabric
import java.util.Locale
import timber.log.Timber

class IHeartApplication : Application(), LocaleFetcher {

    override val locale: Locale
        get() = when {
            // From API 24 the configuration holds a locale list and the first entry is the primary
            // one; older releases expose a single locale.
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.N -> app.resources.configuration.locales[0]
            else -> app.resources.configuration.locale
        }

    override fun onCreate() {
        super.onCreate()
        // Set before the rest of setup so anything that reads the global app afterwards finds it
        // initialised.
        app = this
        purchasingManager = PurchasingManager.getInstance(this)

        Fabric.with(this, Crashlytics())

        Prefs.init(this)

        IHeartToast.init(this)
    }


    override fun onTrimMemory(level: Int) {
        super.onTrimMemory(level)
        Timber.d("onTrimMemory() called with: level = [$level]")
        when (level) {
            ComponentCallbacks2.TRIM_MEMORY_RUNNING_MODERATE,
            ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW,
            ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL -> {
                // Only the RUNNING_LOW level also lowers Glide's memory category; MODERATE and
                // CRITICAL just clear the cache.
                if (level == ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW) {
                    Glide.get(this).setMemoryCategory(MemoryCategory.LOW)
                }
                Glide.get(this).clearMemory()
            }

            ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN -> {

            }

            ComponentCallbacks2.TRIM_MEMORY_BACKGROUND,
            ComponentCallbacks2.TRIM_MEMORY_MODERATE,
            ComponentCallbacks2.TRIM_MEMORY_COMPLETE -> {
                if (level == ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW) {
                    Glide.get(this).setMemoryCategory(MemoryCategory.LOW)
                }
                Glide.get(this).clearMemory()
            }
        }
    }

    /**
     * Fills a MemoryInfo snapshot from ActivityManager and logs its low-memory flag, available
     * bytes, threshold and total.
     */
    private fun getAvailableMemory(): ActivityManager.MemoryInfo {
        val activityManager = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val memoryInfo = ActivityManager.MemoryInfo()
        activityManager.getMemoryInfo(memoryInfo)
        Timber.d("getAvailableMemory: lowMemory = ${memoryInfo.lowMemory}, available: ${memoryInfo.availMem}, threshold = ${memoryInfo.threshold}, total = ${memoryInfo.totalMem}")
        return memoryInfo
    }
}
