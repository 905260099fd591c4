/*
 * Singleton that shows one custom toast at a time, with an icon and text, anchored at the bottom
 * centre. init must run first, since show reads the lateinit Application and Handler. When called
 * off the main thread, show reposts itself through the handler. Each show cancels the previous
 * toast, so only one is kept.
 */
package com.jalsalin.tv.ui.toast

import android.annotation.SuppressLint
import android.app.Application
import android.os.Handler
import android.os.Looper
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.jalsalin.tv.R
import com.jalsalin.tv.utils.dpToPx

object IHeartToast {

    // position on bottom center of screen, no x offset, y offset from the bottom
    private const val GRAVITY = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
    private const val X_OFFSET = 0
    /**
     * Y_OFFSET is in dp and is converted to pixels when the toast is shown.
     */
    private const val Y_OFFSET = 22f

    private var toast: Toast? = null
    private lateinit var app: Application
    private lateinit var handler: Handler

    private val onUiThread: Boolean
        get() = Looper.myLooper() == Looper.getMainLooper()

    fun init(app: Application, handler: Handler = Handler(Looper.getMainLooper())) {
        this.app = app
        this.handler = handler
    }

    fun show(@StringRes message: Int,
             @DrawableRes icon: Int = R.drawable.ic_checkmark,
             duration: Int = Toast.LENGTH_LONG) =
        show(app.getString(message), icon, duration)

    @SuppressLint("InflateParams")
    fun show(message: String,
             @DrawableRes icon: Int = R.drawable.ic_checkmark,
             duration: Int = Toast.LENGTH_LONG) {
        if (onUiThread) {
            clearToast()
            // The text is blank here because the custom view set below carries the message.
            toast = Toast.makeText(app, "", duration)
            val toastView = LayoutInflater.from(app).inflate(R.layout.ihr_toast, null)
            toastView.findViewById<ImageView>(R.id.toastImg).setImageResource(icon)
            toastView.findViewById<TextView>(R.id.toastTxt).text = message
            toast?.view = toastView
            toast?.setGravity(GRAVITY, X_OFFSET, app.dpToPx(Y_OFFSET))
            toast?.show()
        } else {
            // The default handler is bound to the main looper, so the reposted call takes the
            // UI-thread branch.
            handler.post { show(message, icon, duration) }
        }
    }

    fun clearToast() {
        toast?.cancel()
    }
}
