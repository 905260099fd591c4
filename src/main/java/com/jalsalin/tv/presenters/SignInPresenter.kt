/*
 * This presenter runs device sign-in. A user with no email on a non-anonymous session gets an
 * activation code, which is shown and polled until the status succeeds. A third-party login then
 * switches the API URL and country code, loads the profile and reloads the country config. Logout
 * removes the device from the profile, resets caches and prefs, and signs in anonymously. Every
 * request goes into one composite that is cleared on pause, which stops polling until loadState or
 * requestCode is called again.
 */
package com.jalsalin.tv.presenters

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent

import com.jalsalin.tv.isAnonUser
import com.jalsalin.tv.isLoggedIn
import com.jalsalin.tv.countryCode
import com.jalsalin.tv.globalCountryConfig
import com.jalsalin.tv.session
import com.jalsalin.tv.activities.BaseActivity
import com.jalsalin.tv.networking.RetrofitService
import com.jalsalin.tv.networking.models.login.ActivationCode
import com.jalsalin.tv.networking.models.login.LoginData
import com.jalsalin.tv.networking.models.login.Status
import com.jalsalin.tv.networking.models.profile.Profile
import com.jalsalin.tv.presenters.interfaces.SignInView
import com.jalsalin.tv.repositories.ConfigRepository
import com.jalsalin.tv.repositories.LoginRepository
import com.jalsalin.tv.repositories.SettingsRepository
import com.jalsalin.tv.search.RecentSearches
import com.jalsalin.tv.utils.FeatureFlag
import com.jalsalin.tv.utils.Helpers
import com.jalsalin.tv.utils.IHeartPrefs
import com.jalsalin.tv.utils.LoginHelper
import com.jalsalin.tv.utils.RecentlyPlayedCache

import io.reactivex.SingleObserver
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

import java.util.concurrent.TimeUnit

import timber.log.Timber

class SignInPresenter(private val view: SignInView, private val prefs: IHeartPrefs) : LifecycleObserver {
    private val loginRepo = LoginRepository()
    private val configRepo = ConfigRepository()
    private val settingsRepo = SettingsRepository()
    /**
     * Clearing this composite on pause disposes a pending code request, status poll, login or
     * config load.
     */
    private val compositeDisposable = CompositeDisposable()

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    fun pause() {
        compositeDisposable.clear()
    }

    fun loadState() {

        // session.oauths can be null
        val oauths = if (isLoggedIn) session.oauths ?: listOf() else listOf()

        // The code flow is skipped only for a non-anonymous user who has a non-empty oauth email.
        // For example, an anonymous session that has an email still sees sign-in.
        if (Helpers.getEmail(oauths).isNotEmpty() && !isAnonUser) {
            loadUserProfile()
        } else {
            view.showSignIn()
            view.showSignInHint()
            requestCode()
        }
    }

    fun requestCode() {
        showProgress()
        loginRepo.getCode()
                .subscribe(object : SingleObserver<ActivationCode> {
                    override fun onSubscribe(d: Disposable) {
                        compositeDisposable.add(d)
                    }

                    override fun onSuccess(activationCode: ActivationCode) {
                        view.hideProgress()
                        view.showCode(activationCode.code)
                        // Clearing here disposes everything in the composite, including a poll
                        // left over from an earlier code, so only the newest code is polled.
                        compositeDisposable.clear()
                        getStatus(activationCode.code)
                    }

                    override fun onError(e: Throwable) {
                        view.hideProgress()
                        view.showError(e.message
                                ?: "There was an error getting the code")
                    }
                })
    }

    /**
     * Polling works by recursion. The delay holds back each status result by the given
     * milliseconds (250 by default) before it is checked. Any non-success result starts another
     * request with the same delay. Polling continues until success, an error, or a cleared
     * composite.
     */
    fun getStatus(code: String, delay: Long = 250) {
        loginRepo.getStatus(code)
                .delay(delay, TimeUnit.MILLISECONDS)
                .subscribe(object : SingleObserver<Status> {
                    override fun onSubscribe(d: Disposable) {
                        compositeDisposable.add(d)
                    }

                    override fun onSuccess(status: Status) {
                        if (status.success) login3rdParty()
                        else getStatus(code, delay)
                    }

                    // An error ends polling without a retry.
                    override fun onError(e: Throwable) {
                        view.showError(e.message
                                ?: "There was an error getting the status")
                    }
                })
    }

    fun logout() {
        // Nothing happens unless the user is logged in. Because of doFinally, finalLogout runs
        // whether the device removal succeeds or fails.
        if (isLoggedIn) compositeDisposable.add(
                loginRepo.removeDeviceProfile(session)
                        .doFinally { finalLogout() }
                        .subscribe({ Timber.d("Successfully removed device from profile") },
                                { error ->
                                    view.showError(error.message ?: "There was an error getting the status") }))
    }

    /**
     * The user is marked anonymous and the country code is reset to the global config before the
     * anonymous login is attempted. On success, prefs are cleared, the country config is reloaded
     * and sign-in is shown.
     */
    private fun finalLogout() {
        view.stopCurrentPlayback()
        Helpers.logOut()
        showProgress()
        prefs.isUserAnon = true
        RecentSearches.clear()
        RecentlyPlayedCache.clear()
        countryCode = globalCountryConfig
        LoginHelper().login(
                {
                    IHeartPrefs().clearAll()
                    // This load passes no email. If the user is anonymous at that point,
                    // loadCountryConfig also starts a fresh code request before the callback runs.
                    loadCountryConfig {
                        view.onAccountChanged()
                    }
                    view.showSignIn()
                },
                { view.showError("onError in SignInPresenter - finalLogout on anonymous sign-in") },
                compositeDisposable
        )
    }

    private fun login3rdParty() {
        // These are cleared before the request is made, so they stay empty even if the login
        // fails.
        RetrofitService.clearCache()
        BaseActivity.clearTrackIds()
        loginRepo.loginThirdParty()
                .subscribe(object : SingleObserver<LoginData> {
                    override fun onSubscribe(d: Disposable) {
                        compositeDisposable.add(d)
                    }

                    override fun onSuccess(result: LoginData) {
                        // The server's country code is lowercased for both the API URL and the
                        // global code, so "US" becomes "us".
                        RetrofitService.apiUrl = LoginHelper.constructApiUrl(result.countryCode.toLowerCase())
                        countryCode = result.countryCode.toLowerCase()

                        prefs.isUserAnon = false
                        // Passing true makes onAccountChanged fire once the profile's own config
                        // load finishes. The country config is therefore requested twice: once
                        // there and once on the next line.
                        loadUserProfile(true)
                        view.stopCurrentPlayback()
                        loadCountryConfig(Helpers.getEmail(result.oauths?: listOf()))
                    }

                    override fun onError(e: Throwable) {
                        view.showError(e.message
                                ?: "There was an error on third party login")
                    }
                })
    }

    /**
     * A null email selects the config request without an email. On success the feature flags, API
     * URL and country code are overwritten, and anonymous users get a new code request. The
     * callback runs only on success, because errors are just logged.
     */
    fun loadCountryConfig(email: String? = null, callback: () -> Unit = {}) {
        compositeDisposable.add(
            (if (email == null) configRepo.loadCountryConfigData()
            else configRepo.loadCountryConfigData(email))
        .subscribe(
                { data ->
                    FeatureFlag.sync(data.config.featureFlags)
                    RetrofitService.apiUrl = data.config.apiUrl
                    countryCode = data.countryCode.toLowerCase()
                    Helpers.createAccountType(data)
                    if(isAnonUser){
                        showProgress()
                        requestCode()
                    }
                    callback()
                },
                {error -> Timber.e(error, "Error loading country config data")}
        ))
    }

    private fun loadUserProfile(isNewLogin: Boolean = false) {
        settingsRepo.loadUserProfile()
                .subscribe(object : SingleObserver<Profile> {
                    override fun onSubscribe(d: Disposable) {
                        compositeDisposable.add(d)
                    }

                    override fun onSuccess(profile: Profile) {
                        // A missing email becomes an empty but non-null string, so the
                        // email-taking config request is still chosen.
                        val email = profile.email ?: ""
                        view.showLogout(email)
                        loadCountryConfig(email) {
                            if (isNewLogin) view.onAccountChanged()
                        }
                    }

                    override fun onError(e: Throwable) {
                        view.showError(e.message
                                ?: "There was an error on load user profile")
                    }
                })
    }

    /**
     * Blanking the code ensures an old code is not shown while a request is in flight.
     */
    private fun showProgress() {
        view.showProgress()
        view.showCode("")
    }


}
