/*
 * Sign-in display callbacks for a code, an error, progress on and off, a hint, a logged-out email
 * view and stopping playback, plus the inherited account-change events.
 */
package com.jalsalin.tv.presenters.interfaces

import com.jalsalin.tv.interfaces.AccountChangedListener

interface SignInView : AccountChangedListener {

    fun showCode(code: String)

    fun showError(error: String)

    fun showProgress()

    fun hideProgress()

    fun showSignInHint()

    fun showLogout(email: String)

    fun stopCurrentPlayback()

    // show sign in views
    fun showSignIn()

}
