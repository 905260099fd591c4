/*
 * Wraps the login API for device activation and session creation. Each call reads identifiers from
 * the prefs store, runs its request on the IO scheduler and delivers the result on the Android
 * main thread. Both login paths pass their result through setSession, which stores it in the
 * app-wide session before subscribers receive it. refresh chooses anonymous or third-party login
 * from the current user type.
 */
package com.jalsalin.tv.repositories

import com.jalsalin.tv.COUNTRY_CODE
import com.jalsalin.tv.isAnonUser
import com.jalsalin.tv.networking.RetrofitService
import com.jalsalin.tv.networking.interfaces.LoginRetrofitService
import com.jalsalin.tv.networking.models.login.ActivationCode
import com.jalsalin.tv.networking.models.login.LoginData
import com.jalsalin.tv.networking.models.login.Status
import com.jalsalin.tv.reporting.ReportConfig
import com.jalsalin.tv.utils.IHeartPrefs
import com.jalsalin.tv.utils.sha1
import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * prefs defaults to a new IHeartPrefs, and a different instance can be passed in to supply other
 * identifiers.
 */
class LoginRepository(private val prefs: IHeartPrefs = IHeartPrefs()) {

    private val apiService: LoginRetrofitService by lazy {
        RetrofitService.api.create(LoginRetrofitService::class.java)
    }

    /**
     * The activation code is requested for the external UUID, and getStatus sends that same UUID
     * along with a code.
     */
    fun getCode(): Single<ActivationCode> {
        return apiService.getActivationCode(externalUuid = prefs.externalUUID())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    fun getStatus(code: String): Single<Status> {
        return apiService.getStatus(code, prefs.externalUUID())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    fun loginThirdParty(): Single<LoginData> {
        val uuid = prefs.externalUUID()
        val timeStamp = System.currentTimeMillis()
        // The salt is looked up by COUNTRY_CODE, so the hash depends on the configured country.
        val salt = ReportConfig.getConfigByCountryCode(COUNTRY_CODE).salt
        // The hash covers salt, device UUID and the same timestamp sent as timeStamp, so
        // both values must come from this single reading of the clock.
        val line = salt + uuid + timeStamp
        // The lowercase hex form of the SHA-1 digest is what gets sent as hash.
        val hashed = line.sha1().toLowerCase()
        // The external UUID is sent both as externalUuid and as deviceId.
        return apiService.login3rdParty(
            timeStamp = timeStamp,
            externalUuid = uuid,
            hash = hashed,
            deviceId = uuid
        )
            .map { setSession(it) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    fun loadAnonymousLogin(): Single<LoginData> {
        val deviceID = prefs.deviceID()
        // The device name is the device ID with an anon prefix, and the device ID itself
        // is also sent as deviceId.
        val deviceName = "anon$deviceID"

        // appInstallTime is the time of this call, not a stored install time, and oauthUuid is the
        // device ID as a string.
        return apiService.anonymousLogin(
            deviceId = deviceID,
            deviceName = deviceName,
            appInstallTime = System.currentTimeMillis().toString(),
            oauthoverride = false,
            oauthUuid = deviceID.toString()
        )
            .map { setSession(it) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * The session and profile IDs come from the given login data, and the external UUID comes from
     * prefs. Even with observeOn written first, the request runs on IO and completion is delivered
     * on the main thread.
     */
    fun removeDeviceProfile(loginEntity: LoginData): Completable {
        return apiService.removeDeivceProfile(
            prefs.externalUUID(),
            loginEntity.sessionId,
            loginEntity.profileId,
        )
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
    }

    /**
     * Both branches end in setSession, so a successful refresh always replaces the global session.
     */
    fun refresh(): Single<LoginData> {
        return if (isAnonUser()) loadAnonymousLogin() else loginThirdParty()
    }

    private fun setSession(data: LoginData): LoginData {
        // This runs inside map, upstream of observeOn, so the global session is set before the
        // result reaches the main thread.
        com.jalsalin.tv.session = data
        return data
    }
}
