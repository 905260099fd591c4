package com.jalsalin.tv.channels

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import timber.log.Timber

/** Receiver for package installation events that schedules syncing the channel */
class RunOnInstallReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent?) {
        Timber.d("onReceive($context, $intent)")

        // Only schedule the channel sync job on Android O or newer
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            TvUtil.scheduleSyncingChannel(context)
        }
    }
}
