/*
 * Shows a two-button dialog for the family app. It checks once, in onCreate, whether the app's
 * package is installed, and that single answer picks both the message and what the positive button
 * does. The positive button dismisses the dialog and then launches the installed app, or opens the
 * store link when the app is missing. The negative button only dismisses.
 */
package com.jalsalin.tv.customui

import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.TextView
import androidx.annotation.StyleRes
import com.jalsalin.tv.R
import com.jalsalin.tv.utils.Constants
import com.jalsalin.tv.utils.isPackageInstalled
import timber.log.Timber

/**
 * Opens the family app when it is installed, or its store page when it is not.
 */
class IHeartFamilyDialog(context: Context, @StyleRes style: Int) : Dialog(context, style) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ihr_dialog)
        // Checked once, when the dialog is created. Installing the app while the dialog is open
        // does not change it.
        val installed = context.isPackageInstalled(Constants.FamilyApp.PACKAGE_NAME)
        findViewById<TextView>(R.id.ihrDialogMessage).setText(
            if (installed) R.string.enjoy_jalsalin_for_the_whole_family else R.string.discover_family_friendly_jalsalin)
        findViewById<IHeartButton>(R.id.ihrDialogNegative).setOnClickListener { dismiss() }
        findViewById<IHeartButton>(R.id.ihrDialogPositive).apply {
            setText(if (installed) R.string.launch_ihr_family else R.string.download_now)
            setOnClickListener {
                dismiss()
                openFamilyApp(installed)
            }
            // Focus starts on the positive button, so the remote's select key acts on it right
            // away.
            requestFocus()
        }
    }

    private fun openFamilyApp(installed: Boolean) {
        val packageManager = context.packageManager
        val intent = if (installed) {
            // The leanback launch intent, the one a TV launcher uses, is tried first, then the
            // package's normal launch intent.
            packageManager.getLeanbackLaunchIntentForPackage(Constants.FamilyApp.PACKAGE_NAME)
                ?: packageManager.getLaunchIntentForPackage(Constants.FamilyApp.PACKAGE_NAME)
        } else {
            Intent(Intent.ACTION_VIEW, Uri.parse(Constants.FamilyApp.STORE_LINK))
        } ?: return
        try {
            // NEW_TASK is added because the dialog's context need not be an activity.
            context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        } catch (e: ActivityNotFoundException) {
            Timber.w(e, "Nothing can open the family app")
        }
    }
}
