// Stand-in for Crashlytics (com.crashlytics.android.Crashlytics), which Maven Central does not
// serve: exceptions are written to the log instead of a crash-report server.
package com.crashlytics.android

import android.util.Log

class Crashlytics {
    companion object {
        @JvmStatic
        fun logException(throwable: Throwable) {
            Log.e("Crashlytics", "Logged exception", throwable)
        }
    }
}
