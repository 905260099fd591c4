/*
 * Holds app-wide state as top-level properties: the application instance, the login session, the
 * subscription type, the purchasing manager and one shared Gson. Login state is simply whether
 * session has been assigned. The getters backed by the session log an error to Timber and
 * Crashlytics and return a fallback value when read before that point.
 */
package com.jalsalin.tv

import com.crashlytics.android.Crashlytics
import com.google.gson.Gson
import com.jalsalin.tv.billing.interfaces.InAppPurchasingManager
import com.jalsalin.tv.managers.interfaces.AccountType
import com.jalsalin.tv.networking.models.login.LoginData
import timber.log.Timber

/**
 * Assigned in IHeartApplication.onCreate; as with any unset lateinit, reading it before then
 * throws.
 */
lateinit var app: IHeartApplication

lateinit var session: LoginData

var accountSubscriptionType: AccountType? = null

var purchasingManager: InAppPurchasingManager? = null

val gson: Gson by lazy { Gson() }

fun isLoggedIn(): Boolean {
    return ::session.isInitialized
}
/**
 * The renamed getter keeps the JVM name from clashing with the isLoggedIn() function.
 */
@get:JvmName("isLoggedInValue") val isLoggedIn: Boolean get() = isLoggedIn()

fun isAnonUser(): Boolean {
    // The login check runs first, so before login this returns false without reaching
    // accountType's error logging.
    return isLoggedIn() && accountType == "ANONYMOUS"
}
@get:JvmName("isAnonUserValue") val isAnonUser: Boolean get() = isAnonUser()

fun isNotPremiumUser(): Boolean {
    // Has no login check, so before login it reads "ANONYMOUS" (logging an error) and returns
    // true.
    return accountType != "PREMIUM"
}

fun isPremiumAccount(): Boolean {
    return accountSubscriptionType?.isPremium == true
}
@get:JvmName("isPremiumAccountValue") val isPremiumAccount: Boolean get() = isPremiumAccount()

fun isBuildFireTV(): Boolean {
   return BuildConfig.FLAVOR == "fireTV"
}

fun isBuildAndroidTV(): Boolean{
    return BuildConfig.FLAVOR == "androidTV"
}

@JvmField var countryCode: String = "us"

// Stored code first, then the device locale's country, then "us"; empty and "pr" are skipped
fun getCountryCode() = countryCode
    ?.takeIf { it.isNotEmpty() && it != "pr" }
        ?: app.locale.country.toLowerCase()
            .takeIf { it.isNotEmpty() && it != "pr" }
            ?: "us"


/**
 * Empty or "pr" values are stored as given and skipped only when read: after setCountryCode("pr")
 * with locale country "CA", COUNTRY_CODE is "ca".
 */
fun setCountryCode(value: String) {
    Timber.d("Updated country code from $countryCode to $value")
    countryCode = value
}

var globalCountryConfig = "us"

val SESSION_ID: String
    get() {
        return if (::session.isInitialized) {
            session.sessionId
        } else {
            Timber.e("Getting session ID when before login completed")
            Crashlytics.logException(Exception("Getting session ID when before login completed"))
            ""
        }
    }

val PROFILE_ID: String
    get() {
        return if (::session.isInitialized) {
            session.profileId
        } else {
            Timber.e("Getting profile ID when before login completed")
            Crashlytics.logException(Exception("Getting profile ID when before login completed"))
            ""
        }
    }

val COUNTRY_CODE: String
    get() = getCountryCode()

/**
 * For COUNTRY_CODE "ca" this gives "androidtv.appliance.ca".
 */
val HOST_NAME_COUNTRY_CODE: String
    get() = COUNTRY_CODE.run {
        "androidtv.appliance.$this"
    }

val accountType: String
    get() {
        return if (::session.isInitialized) {
            session.accountType
        } else {
            Timber.e("Getting account type before login completed")
            Crashlytics.logException(Exception("Getting account type before login completed"))
            "ANONYMOUS"
        }
    }
