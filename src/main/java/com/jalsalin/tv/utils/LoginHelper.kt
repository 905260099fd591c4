/*
 * Logs the app in through a chain of reactive requests: load the main config and apply its API URL
 * and country code, then log in anonymously or through the third-party account depending on the
 * stored anonymous flag, then load the country config. The country config syncs feature flags, may
 * post a screen refresh event, sets the account type and hands the global session to onSuccess.
 * The callbacks and disposables are stored in fields by login, and every later step reads them
 * from there, so login must run first. Main-config and third-party failures fall back to anonymous
 * login; the other failures call onError.
 */
package com.jalsalin.tv.utils

import com.crashlytics.android.Crashlytics
import com.jalsalin.tv.accountSubscriptionType
import com.jalsalin.tv.networking.RetrofitService
import com.jalsalin.tv.networking.models.RefreshScreenEvent
import com.jalsalin.tv.networking.models.login.LoginData
import com.jalsalin.tv.repositories.ConfigRepository
import com.jalsalin.tv.repositories.LoginRepository
import com.jalsalin.tv.session
import com.jalsalin.tv.setCountryCode
import com.jalsalin.tv.globalCountryConfig
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import timber.log.Timber
import kotlin.UninitializedPropertyAccessException

class LoginHelper {
    private val configRepo = ConfigRepository()
    private val loginRepo by lazy { LoginRepository() }

    /**
     * Reassigned on each login call, so a chain still running from an earlier call reports to the
     * newest callbacks.
     */
    private lateinit var onSuccess: (session: LoginData) -> Unit
    private lateinit var onError: () -> Unit
    private lateinit var disposables: CompositeDisposable

    fun login(
        onSuccess: (session: LoginData) -> Unit,
        onError: () -> Unit,
        disposables: CompositeDisposable
    ) {
        this.onSuccess = onSuccess
        this.onError = onError
        this.disposables = disposables

        // Without a network connection the caller is failed immediately and no request is
        // subscribed.
        if (!Helpers.isConnectedToNetwork()) {
            onError()
            return
        }

        disposables.add(configRepo.loadConfigData()
            .subscribe(
                { configData ->
                    val apiUrl = configData.config.apiUrl
                    // API URL and country code from the main config apply first; third-party login
                    // and country config may overwrite both later in the chain.
                    RetrofitService.apiUrl = apiUrl
                    val countryCode = configData.countryCode.toLowerCase()
                    globalCountryConfig = countryCode
                    setCountryCode(configData.countryCode.toLowerCase())

                    if (IHeartPrefs().isUserAnon) {
                        loginAnonymously()
                    } else {
                        attemptThirdPartyLogin()
                    }
                },
                { throwable ->
                    val message = "Error loading main config."
                    Timber.e(throwable, message)
                    // A main-config failure still attempts anonymous login, leaving API URL and
                    // country code as they were.
                    loginAnonymously()
                }
            ))
    }

    private fun attemptThirdPartyLogin() {
        disposables.add(loginRepo.loginThirdParty()
            .subscribe(
                { response ->
                    RetrofitService.apiUrl = constructApiUrl(response.countryCode.toLowerCase())
                    setCountryCode(response.countryCode.toLowerCase())
                    Timber.d("Country code from third-party login: ${response.countryCode}")

                    // Null when oauths is null or empty, so the country config is then loaded
                    // without an email.
                    val email = response.oauths?.firstOrNull()?.email
                    loadCountryConfig(accountEmail = email)
                },
                { loginAnonymously() }
            ))
    }

    private fun loginAnonymously() {
        disposables.add(loginRepo.loadAnonymousLogin().subscribeOn(Schedulers.io()).subscribe(
            {
                // Stored so that the next login call skips the third-party attempt and goes
                // straight to anonymous login.
                IHeartPrefs().isUserAnon = true
                loadCountryConfig()
            },
            { throwable ->
                val message = "Login failed!"
                Timber.e(throwable, message)
                Crashlytics.logException(throwable)
                onError()
            }
        ))
    }

    /**
     * Get country config for the given email
     */
    private fun loadCountryConfig(accountEmail: String? = null) {
        // With no email the repository's overload without an email is used.
        val single = if (accountEmail == null) {
            configRepo.loadCountryConfigData()
        } else {
            configRepo.loadCountryConfigData(email = accountEmail)
        }
        disposables.add(single.subscribe(
            { countryConfigData ->
                if (countryConfigData != null) {
                    FeatureFlag.sync(countryConfigData.config.featureFlags)
                    Timber.d("Country code from country config: ${countryConfigData.countryCode}")
                    Timber.d("API Url from country config: ${countryConfigData.config.apiUrl}")
                    RetrofitService.apiUrl = countryConfigData.config.apiUrl
                    setCountryCode(countryConfigData.countryCode.toLowerCase())


                    // if account type is changed, reload the page
                    val customSub = countryConfigData.subscription

                    // Refresh only when the config reports PREMIUM while the current account is
                    // neither premium nor anonymous; a null accountSubscriptionType passes both
                    // checks because null != true.
                    if (customSub?.subscriptionType == "PREMIUM" && accountSubscriptionType?.isPremium != true
                        && accountSubscriptionType?.isAnonymous != true) {
                        RxEventBus.getInstance().sendData(RefreshScreenEvent())
                    }

                    // Runs after the refresh check, so that check compares against the previous
                    // account type.
                    Helpers.createAccountType(countryConfigData)

                    // The global session may not be set yet, so reading it can throw; that case is
                    // logged and reported as a failure.
                    try {
                        onSuccess(session)
                    } catch (exc: UninitializedPropertyAccessException) {
                        Timber.e(exc, "Session wasn't initialized")
                        onError()
                    }
                } else {
                    onError()
                }
            },
            { throwable ->
                val message = "Error loading country config data"
                Timber.e(throwable, message)
                onError()
            }
        ))
    }

    companion object {
        fun constructApiUrl(countryCode: String?): String {
            return ("https://"
                    + (countryCode ?: "us").toLowerCase()
                    + ".api.iheart.com")
        }
    }
}
