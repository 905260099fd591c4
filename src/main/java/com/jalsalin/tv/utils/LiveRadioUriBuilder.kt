/*
 * Builds a live radio stream URI by appending a fixed set of query parameters to the given stream
 * address. Most values come from constructor defaults, resolved when the builder is created:
 * identifiers from IHeartPrefs, version strings from the app and the OS, and report settings from
 * ReportConfig for COUNTRY_CODE. Only stream, title and id must be supplied. Because every value
 * is fixed at construction, build can be called repeatedly on one instance with the same result.
 */
package com.jalsalin.tv.utils

import android.net.Uri
import android.os.Build
import com.jalsalin.tv.COUNTRY_CODE
import com.jalsalin.tv.PROFILE_ID
import com.jalsalin.tv.reporting.ReportConfig
import java.util.Calendar

/**
 * listenerId is the sha1() of the same external UUID that deviceId and uid default to, and calling
 * externalUUID here creates and stores that UUID on the first run. The skey part of amsparams
 * holds the construction time in milliseconds. uid and deviceName default to earlier parameters,
 * so those parameters must stay declared before them.
 */
class LiveRadioUriBuilder(
    private val stream: String,
    private val listenerId: String = IHeartPrefs().externalUUID().sha1(),
    private val amsparams: String = "playerid:jalsaLinAndroidTV;skey:${System.currentTimeMillis()}",
    private val appVersion: String = Helpers.getVersionName(),
    private val deviceId: String = IHeartPrefs().externalUUID(),
    private val uid: String = deviceId,
    private val clientType: String = "androidtv",
    private val osVersion: String = Build.VERSION.RELEASE,
    private val deviceName: String = clientType,
    private val title: String,
    private val id: String,
    private val terminalId: String = ReportConfig.getConfigByCountryCode(COUNTRY_CODE).terminalId,
    private val profileId: String = PROFILE_ID,
    private val fbBroadcast: String = ANDO_TRACKING_DISABLED,
    private val at: String = ANDO_TRACKING_ENABLED,
    private val awparams: String =
        "season:${getSeason()};g:null;n:null") {
    companion object {

        private const val PARAM_INIT_ID = "init_id"
        private const val INIT_ID = "8169"

        private const val PARAM_LISTENER_ID = "listenerId"
        private const val PARAM_AMS = "amsparams"
        private const val PARAM_IHEART_RADIO_VERSION = "iheartradioversion"
        private const val PARAM_DEVICE_ID = "Deviceid"
        private const val PARAM_UID = "uid"
        private const val PARAM_CLIENT_TYPE = "clienttype"
        private const val PARAM_OS_VERSION = "osVersion"
        private const val PARAM_DEVICE_NAME = "devicename"
        private const val PARAM_CALL_LETTERS = "callLetters"
        private const val PARAM_STREAM_ID = "streamid"
        private const val PARAM_TERMINAL_ID = "terminalid"
        private const val PARAM_PROFILE_ID = "profileid"
        private const val PARAM_FB_BROADCAST = "fb_broadcast"
        private const val PARAM_AT = "at"
        private const val PARAM_AW = "awparams"
        private const val PARAM_AGE = ""

        private const val ANDO_TRACKING_ENABLED = "1"
        private const val ANDO_TRACKING_DISABLED = "0"

        // season for each month, January first
        private val SEASONS = arrayOf(
            "winter",
            "winter",
            "spring",
            "spring",
            "spring",
            "summer",
            "summer",
            "summer",
            "fall",
            "fall",
            "fall",
            "winter"
        )

        /**
         * Calendar.MONTH is zero-based and matches the array index, so March gives index 2,
         * "spring", and December gives index 11, "winter".
         */
        private fun getSeason() = SEASONS[Calendar.getInstance().get(Calendar.MONTH)]
    }

    fun build(): Uri {
        // appendQueryParameter encodes each value and keeps any query already present in stream,
        // adding these pairs after it; title is sent as callLetters and id as streamid.
        return Uri.parse(stream)
            .buildUpon()
            .appendQueryParameter(PARAM_LISTENER_ID, listenerId)
            .appendQueryParameter(PARAM_AMS, amsparams)
            .appendQueryParameter(PARAM_IHEART_RADIO_VERSION, appVersion)
            .appendQueryParameter(PARAM_DEVICE_ID, deviceId)
            .appendQueryParameter(PARAM_UID, uid)
            .appendQueryParameter(PARAM_CLIENT_TYPE, clientType)
            .appendQueryParameter(PARAM_OS_VERSION, osVersion)
            .appendQueryParameter(PARAM_DEVICE_NAME, deviceName)
            .appendQueryParameter(PARAM_CALL_LETTERS, title)
            .appendQueryParameter(PARAM_STREAM_ID, id)
            .appendQueryParameter(PARAM_TERMINAL_ID, terminalId)
            .appendQueryParameter(PARAM_INIT_ID, INIT_ID)
            .appendQueryParameter(PARAM_PROFILE_ID, profileId)
            .appendQueryParameter(PARAM_FB_BROADCAST, fbBroadcast)
            .appendQueryParameter(PARAM_AT, at)
            .appendQueryParameter(PARAM_AW, awparams)
            .build()
    }

}
