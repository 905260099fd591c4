/*
 * Shows a one-button message dialog with the given string. The only button is OK, which dismisses
 * the dialog.
 */
package com.jalsalin.tv.customui

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.annotation.StyleRes
import com.jalsalin.tv.R

/**
 * Tells a subscriber where the subscription is managed; OK only closes it.
 */
class IHeartPlusDialog(
    context: Context,
    @StyleRes style: Int,
    @StringRes private val message: Int
) : Dialog(context, style) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ihr_dialog)
        findViewById<TextView>(R.id.ihrDialogMessage).setText(message)
        // The negative button is hidden, so OK is the only action.
        findViewById<IHeartButton>(R.id.ihrDialogNegative).visibility = View.GONE
        findViewById<IHeartButton>(R.id.ihrDialogPositive).apply {
            setText(android.R.string.ok)
            setOnClickListener { dismiss() }
            // Focus goes to OK, so the remote's select key closes the dialog at once.
            requestFocus()
        }
    }
}
