/*
 * A splash screen that starts a login through the activity's MainViewModel as soon as its view
 * exists. If login fails, it waits a short time and then shows a full-screen error. Retry hides
 * the error, shows the icon again and calls login() again. The other choice closes the activity.
 * The view model is shared with the activity because it is fetched from the activity's
 * ViewModelProviders scope.
 */
package com.jalsalin.tv.fragments

import androidx.lifecycle.ViewModelProviders
import android.os.Bundle
import android.os.Handler
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.jalsalin.tv.R
import com.jalsalin.tv.activities.MainViewModel
import com.jalsalin.tv.presenters.interfaces.SplashView
import com.jalsalin.tv.ui.fullscreen.FullScreenMessage
import com.jalsalin.tv.utils.gone
import com.jalsalin.tv.utils.show
import kotlinx.android.synthetic.main.splash_screen_fragment_layout.view.*
import timber.log.Timber

open class BaseSplashScreenFragment : Fragment(), SplashView {


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.splash_screen_fragment_layout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Login starts here, not in onCreate, because the failure path reaches into the view.
        login()
    }

    private var startTime = 0L
    override fun login() {
        // Saved so that onLoginFailed can tell how long the attempt took.
        startTime = System.currentTimeMillis()
        model.login { onLoginFailed() }
    }


    override fun onLoginFailed() {
        Timber.d("onLoginFailed() called")
        // Shorter delay when the login attempt already took over a second
        val delay = if ((System.currentTimeMillis() - startTime) > 1000) 100L else 1000L
        Handler().postDelayed({
            // The delayed runnable can fire after the fragment is removed. This check skips the
            // view access in that case.
            if (isAdded) {
                view!!.splashIcon.gone()
                showErrorMessage(R.string.connection_error_message, onPositiveClick = {
                    it.hide()
                    view!!.splashIcon.show()
                    login()
                }, onNegativeClick = {
                    activity?.finish()
                })
            }
        }, delay)
    }

    fun showErrorMessage(@StringRes message: Int, onPositiveClick: (FullScreenMessage) -> Unit, onNegativeClick: (FullScreenMessage) -> Unit) {
        view!!.fullscreenMessage.show(message, onPositiveClick, onNegativeClick)
    }

    /**
     * Lazy and scoped to the activity. It throws IllegalStateException if it is first read while
     * no activity is attached.
     */
    private val model: MainViewModel by lazy {
        activity?.let {
            ViewModelProviders.of(it).get(MainViewModel::class.java)
        } ?: throw IllegalStateException()
    }
}
