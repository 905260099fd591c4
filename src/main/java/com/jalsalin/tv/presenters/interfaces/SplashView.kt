/*
 * Reports one of two outcomes to the view: log in, or the login failed.
 */
package com.jalsalin.tv.presenters.interfaces

interface SplashView {

    fun onLoginFailed()

    fun login()

}
