/*
 * Runs the settings screen that either shows a sign-in code for an anonymous user or shows the
 * signed-in email with a sign-out button. SignInPresenter drives the screen through the SignInView
 * callbacks. onViewCreated picks the first layout from isAnonUser, then wires a single button
 * whose action depends on its current label, then asks the presenter to load state. Each callback
 * that touches views first checks isAdded. A delayed hint toast goes through the handler, shows at
 * most once and is cancelled in onPause.
 */
package com.jalsalin.tv.fragments.settings

import androidx.lifecycle.LifecycleObserver
import android.os.Bundle
import android.os.Handler
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.jalsalin.tv.R
import com.jalsalin.tv.isAnonUser
import com.jalsalin.tv.session
import com.jalsalin.tv.activities.BaseActivity
import com.jalsalin.tv.activities.MainActivity
import com.jalsalin.tv.fragments.BaseFragment
import com.jalsalin.tv.playback.IHeartPlayer
import com.jalsalin.tv.presenters.SignInPresenter
import com.jalsalin.tv.presenters.interfaces.SignInView
import com.jalsalin.tv.reporting.ReportingItem
import com.jalsalin.tv.ui.toast.IHeartToast
import com.jalsalin.tv.utils.Constants
import com.jalsalin.tv.utils.Helpers
import com.jalsalin.tv.utils.IHeartPrefs
import com.jalsalin.tv.utils.ToastMessenger
import com.jalsalin.tv.utils.gone
import com.jalsalin.tv.utils.show
import com.jalsalin.tv.utils.toHtml

import kotlinx.android.synthetic.main.sign_in_fragment.*

import timber.log.Timber

class SignInFragment: BaseFragment(), SignInView {

    override fun getFragmentTag(): String = TAG

    /**
     * Throws if the host activity is missing or does not implement IHeartPlayer.
     */
    private fun getIHeartPlayer(): IHeartPlayer {
        return activity as IHeartPlayer
    }

    /**
     * Lazy, so the presenter is built on first use and gets this fragment as its view.
     */
    private val presenter by lazy { SignInPresenter(this, IHeartPrefs()) }

    override fun getPresenter(): LifecycleObserver = presenter

    /**
     * The no-argument Handler binds to the looper of the thread that creates the fragment.
     */
    private val handler = Handler()
    /**
     * Once the hint has shown, this stays false for the fragment's life, so later posts of the
     * runnable do nothing.
     */
    private var showSignInHint = true
    private val signInHint = Runnable {
        if (showSignInHint) {
            ToastMessenger.SIGN_IN.showMessage()
            showSignInHint = false
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.sign_in_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if(isAnonUser()) {
            showSignIn()
        } else {
            // A null oauths list becomes empty, so Helpers.getEmail always receives a non-null
            // list.
            showLogout(Helpers.getEmail(session.oauths ?: emptyList()))
        }
        signInBtn.setOnClickListener {
            // The label picks the action: the btn_get_new_code text requests a code, and any other
            // label (showLogout sets sign_out) takes the sign-out path. Changing the labels set in
            // showSignIn or showLogout changes this dispatch.
            when (signInBtn.text.toString()) {
                getString(R.string.btn_get_new_code) -> presenter.requestCode()
                else -> {
                    // The player is hidden and the close report is sent before the presenter logs
                    // out.
                    getIHeartPlayer().hidePlayer()
                    (activity as? BaseActivity)?.report(ReportingItem(Constants.Reporting.APP_CLOSE_REPORT))
                    presenter.logout()
                }
            }
        }

        // Runs after the first layout and the listener are set up, so the presenter's callbacks
        // can overwrite that layout.
        presenter.loadState()
    }

    override fun onPause() {
        Timber.d("onPause() called")
        super.onPause()
        // Drops every pending post of the hint, so it cannot fire while paused. It returns only if
        // showSignInHint is called again.
        handler.removeCallbacks(signInHint)
        IHeartToast.clearToast()
    }

    override fun onStop() {
        Timber.d("onStop() called")
        super.onStop()
    }

    override fun showCode(code: String) {
        // Presenter callbacks can arrive after detach, when the synthetic view lookups would fail.
        if(isAdded) {
            signInDisplay.text = code
        }
    }

    override fun showError(error: String) {
        Timber.e(error)
    }

    override fun showProgress() {
        if(isAdded) {
            progressBar.visibility = View.VISIBLE
        }
    }

    override fun hideProgress() {
        if(isAdded) {
            progressBar.visibility = View.GONE
        }
    }

    override fun showLogout(email: String) {
        if(isAdded) {
            // The size is in pixels from a dimension resource, and the email uses a different size
            // from the sign-in code.
            signInDisplay.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.email_txt_size))
            signInHeadline.text = getString(R.string.signed_in_headline)
            signInBody.text = getString(R.string.signed_in_body).toHtml()
            signInDisplay.text = email
            signInBtn.text = getString(R.string.sign_out)
            // INVISIBLE keeps the bar's layout space, unlike GONE.
            progressBar.visibility = View.INVISIBLE
            setupNavBar()
        }
    }

    override fun onAccountChanged() {
        if (isAdded){
            (activity as? MainActivity)?.onAccountChanged()
        }
    }

    override fun showSignIn() {
        if(isAdded) {
            signInDisplay.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.sign_in_txt_size))
            signInDisplay.visibility = View.VISIBLE
            signInBody.text = getString(R.string.sign_in_body).toHtml()
            signInHeadline.text = getString(R.string.sign_in_headline)
            signInBtn.text = getString(R.string.btn_get_new_code)
            setupNavBar()
        }
    }

    override fun showSignInHint() {
        // Each call posts one more runnable. Only the first to run shows the toast, for example
        // two calls still give one toast.
        handler.postDelayed(signInHint, SIGN_IN_HINT_DELAY)
    }

    override fun stopCurrentPlayback() {
        (activity as? MainActivity)?.stopCurrentPlayback()
    }

    /**
     * The default is evaluated at each call. The view is shown when signed in and hidden
     * otherwise, and nothing happens if the activity or the view is absent.
     */
    private fun setupNavBar(isSignedIn: Boolean = !isAnonUser()) {
        activity?.findViewById<View>(com.clearchannel.jalsalin.tw.R.id.libraryParent)?.let {
            when(isSignedIn) {
                true -> it.show()
                else -> it.gone()
            }
        }
    }

    companion object {
        private const val TAG = "SignInFragment"
        /**
         * In milliseconds, so the hint appears 2 seconds after being requested.
         */
        private const val SIGN_IN_HINT_DELAY: Long = 2000
    }
}
