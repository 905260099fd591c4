/*
 * Shows an upgrade offer whose message depends on UpsellDialogType. Cancel only dismisses the
 * dialog. Upgrade dismisses it and then calls onUpgrade, which the caller supplies and which
 * decides what upgrading means.
 */
package com.jalsalin.tv.customui

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.annotation.StyleRes
import com.jalsalin.tv.R

/**
 * Offers an upgrade for content the account cannot play. Upgrading only hands over to onUpgrade;
 * the account stays as it is.
 */
class IHeartUpsellDialog(
    context: Context,
    @StyleRes style: Int,
    private val type: UpsellDialogType,
    private val onUpgrade: () -> Unit
) : Dialog(context, style) {

    /**
     * Each type carries the string resource used as the dialog's message.
     */
    enum class UpsellDialogType(@StringRes val message: Int) {
        LOCKED_SONG(R.string.locked_song_dialog_message),
        MAX_SKIPS(R.string.error_max_skips)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ihr_dialog)
        findViewById<TextView>(R.id.ihrDialogMessage).setText(type.message)
        findViewById<IHeartButton>(R.id.ihrDialogNegative).setOnClickListener { dismiss() }
        findViewById<IHeartButton>(R.id.ihrDialogPositive).apply {
            setText(R.string.ihr_dialog_upgrade)
            setOnClickListener {
                // The dialog is dismissed before onUpgrade runs, so a callback that closes the
                // activity does not leave the dialog open.
                dismiss()
                onUpgrade()
            }
            // Focus starts on Upgrade, so the remote's select key acts on it right away.
            requestFocus()
        }
    }
}
