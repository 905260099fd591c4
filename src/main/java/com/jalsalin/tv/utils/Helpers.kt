/*
 * Collects app-wide helpers in one singleton object: color alpha scaling, player time and podcast
 * date text, a network check, playlist id splitting, building MediaItem objects from
 * recommendation entries, choosing content image URLs, and building the account type from config.
 * Many functions read global app state such as app, COUNTRY_CODE and isPremiumAccount, and
 * createAccountType writes accountSubscriptionType. logOut clears track ids, the network cache and
 * stored preferences in one call. A single lazily built SimpleDateFormat is shared by the two date
 * formatters. updateActiveId keeps the isActive flag of cards in leanback rows in line with what
 * is playing.
 */
package com.jalsalin.tv.utils

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.net.ConnectivityManager
import androidx.annotation.ColorInt
import androidx.annotation.FloatRange
import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.ListRow
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.widget.ImageView
import com.jalsalin.tv.COUNTRY_CODE
import com.jalsalin.tv.R
import com.jalsalin.tv.accountSubscriptionType
import com.jalsalin.tv.activities.BaseActivity
import com.jalsalin.tv.app
import com.jalsalin.tv.isPremiumAccount
import com.jalsalin.tv.managers.AnonymousUserAccount
import com.jalsalin.tv.managers.FreeUserAccount
import com.jalsalin.tv.managers.PlusUserAccount
import com.jalsalin.tv.managers.PremiumUserAccount
import com.jalsalin.tv.managers.interfaces.AccountType
import com.jalsalin.tv.media.MediaState
import com.jalsalin.tv.metadata.ContentType
import com.jalsalin.tv.models.MediaItem
import com.jalsalin.tv.networking.RetrofitService
import com.jalsalin.tv.networking.models.ConfigData
import com.jalsalin.tv.networking.models.PlaylistSkipItem
import com.jalsalin.tv.networking.models.ReportingResponse
import com.jalsalin.tv.networking.models.foryou.ForYouValuesModel
import com.jalsalin.tv.networking.models.login.Oauth
import com.jalsalin.tv.networking.models.podcastDetails.PodcastDetailsData
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.Random
import timber.log.Timber

object Helpers {

    @ColorInt
    fun adjustAlpha(@ColorInt color: Int, @FloatRange(from = 0.0, to = 1.0) factor: Float): Int {
        // Only the alpha channel is scaled and rounded; for example 0xFF336699 with factor 0.5
        // gets alpha round(127.5) = 128, and red, green and blue stay the same.
        val alpha = Math.round(Color.alpha(color) * factor)
        val red = Color.red(color)
        val green = Color.green(color)
        val blue = Color.blue(color)
        return Color.argb(alpha, red, green, blue)
    }

    /**
     * Returns a value in 0 until size from a new Random on each call; size must be positive, or
     * nextInt throws IllegalArgumentException.
     */
    fun random(size: Int): Int {
        return Random().nextInt(size)
    }

    fun logOut() {
        BaseActivity.clearTrackIds()
        RetrofitService.clearCache()
        IHeartPrefs().clearAll()
    }

    /**
     * Returns false when there is no active network, as well as when the active one is not
     * connected.
     */
    fun isConnectedToNetwork(): Boolean {
        val cm = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetwork = cm.activeNetworkInfo
        return activeNetwork != null && activeNetwork.isConnected
    }

    /**
     * duration is split into hours, minutes and seconds by 3600 and 60, so it is in seconds; 3725
     * gives 1, 2, 5 and becomes "1:02:05", while 65 becomes "1:05" because hours and the minute
     * padding appear only when hours are above zero.
     */
    fun formatPlayerTime(duration: Long): String {
        val hrs = duration / 3600
        val min = (duration - hrs * 3600) / 60
        val sec = duration - hrs * 3600 - min * 60

        val builder = StringBuilder()

        if (hrs > 0) {
            builder.append(hrs)
            builder.append(':')
            if (min < 10) builder.append('0')
        }
        builder.append(min)
        builder.append(':')
        if (sec < 10) builder.append('0')
        builder.append(sec)
        return builder.toString()
    }

    fun formatContentTypeText(context: Context, contentType: ContentType): String {
        return if (ContentType.TRACK == contentType) {
            context.getString(R.string.song)
        } else if (ContentType.LIVE == contentType) {
            // Live content gets its localized type lowercased with the first letter capitalized,
            // then a space and the radio string.
            contentType.localizedValue.toLowerCase().capitalize() + ' '.toString() + context.getString(R.string.radio)
        } else {
            contentType.localizedValue.toLowerCase().capitalize()
        }
    }

    fun getPodcastDateTime(context: Context, item: PodcastDetailsData): String {
        // Dates use the shared English formatter, and duration is divided by 60 before the minutes
        // label is appended.
        return PODCAST_DATE_FORMAT.format(item.startDate) + " | " + (item.duration / 60) + " " + context.getString(R.string.podcast_details_minutes)
    }

    private val PODCAST_DATE_PATTERN = "MMMM d, yyyy"
    /**
     * Built on first use; Locale.ENGLISH keeps month names in English whatever the device locale
     * is.
     */
    private val PODCAST_DATE_FORMAT by lazy { SimpleDateFormat(PODCAST_DATE_PATTERN, Locale.ENGLISH) }

    fun expirationDateLongToDate(millisDate: Long): String {
        // DateFormat.format(Object) treats a Number as epoch milliseconds, so the Long is
        // formatted as a date.
        return PODCAST_DATE_FORMAT.format((millisDate))
    }

    /**
     * Expects "playlistId::ownerId"; "abc::42" gives ("abc", "42"), any parts after the second are
     * ignored, and an id without "::" gives two empty strings.
     */
    fun splitPlaylistOwnerIds(id: String): Pair<String, String> {
        return if (id.contains("::")) {
            val split = id.split("::")
            val playlistId = split[0]
            val ownerId = split[1]
            playlistId to ownerId
        } else {
            "" to ""
        }
    }

    /**
     * The stream URL prefers HLS and falls back to shoutcast; it is null when content or streams
     * are missing. Owned-and-operated defaults to false without content, and the logo is kept as a
     * backup image only for LIVE items.
     */
    fun forYouEntityToMediaItem(value: ForYouValuesModel): MediaItem {

        val label = value.label
        val subLabel = value.subLabel
        val contentId = value.contentId.toString()
        val contentType = ContentType.from(value.subType)
        val liveStreamUrl = value.content?.streams?.let { streams ->
            streams.hlsStream ?: streams.shoutcastStream
        }
        return MediaItem(label, subLabel, contentId, contentType.value, false, liveStreamUrl)
                .setOwnedAndOperated(value.content?.isOwnedAndOperated() ?: false)
                .apply {
                    value.content?.let {
                        it.logo?.let {
                            if (contentType == ContentType.LIVE) setBackupImgUrl(it)
                        }
                    }
                }
    }

    fun isProviderOwnedAndOperated(provider: String?): Boolean {
        // Matches case-insensitively against each configured provider name; a null provider never
        // equals a non-null name, so it gives false.
        Constants.Api.IHEART_PROVIDER_NAMES.forEach {
            if (it.equals(provider, true)) return true
        }
        return false
    }

    // No upsell in Australia and New Zealand
    fun shouldUpsell(): Boolean = when (COUNTRY_CODE) {
        "au", "nz" -> false
        else -> true
    }

    fun getEmail(oAuths: List<Oauth>): String {
        // Only the first entry's email is used; an empty list gives an empty string.
        return if (oAuths.isEmpty()) "" else oAuths[0].email
    }

    /**
     * Returns null when the activity has no media controller, when there is no metadata, or when
     * the state is anything other than STATE_PLAYING.
     */
    fun getCurrentMetadataMediaId(activity: Activity): String? {
        val mediaController = MediaControllerCompat.getMediaController(activity) ?: return null
        val mediaMetadata = mediaController.metadata ?: return null
        val playbackState = mediaController.playbackState

        // Only report the media id while playing
        if (playbackState?.state == PlaybackStateCompat.STATE_PLAYING) {
            return mediaMetadata.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID)
        }
        return null
    }

    /**
     * Every item in every row is visited. The item whose id matches gets isActive = playing, and
     * any other item still active is cleared. Each change notifies only that one position, so only
     * that card is rebound.
     */
    fun updateActiveId(id: String?, playing: Boolean, rowsAdapter: ArrayObjectAdapter) {
        val rows = rowsAdapter.unmodifiableList<ListRow>()
        for ((i, row) in rows.withIndex()) {
            for (itemIndex in 0 until row.adapter.size()) {
                (row.adapter.get(itemIndex) as? MediaItem)?.also { mediaItem ->
                    if (MediaItem.isMediaIdEqual(mediaItem.id, id)) {
                        mediaItem.isActive = playing
                        (rowsAdapter[i] as? ListRow)
                                ?.adapter
                                ?.let { it as? ArrayObjectAdapter }
                                ?.notifyArrayItemRangeChanged(itemIndex, 1)
                    } else if (mediaItem.isActive) {
                        mediaItem.isActive = false
                        (rowsAdapter[i] as? ListRow)
                                ?.adapter
                                ?.let { it as? ArrayObjectAdapter }
                                ?.notifyArrayItemRangeChanged(itemIndex, 1)
                    }
                }
            }
        }
    }

    fun loadContentImage(backupImgUrl: String?, contentType: String?, id: String?, imageView: ImageView, context: Context) {
        // A non-empty backup URL wins for playlist, favorites and live content.
        if (!backupImgUrl.isNullOrEmpty() && (ContentType.PLAYLIST.equals(contentType) || ContentType.FAVORITES.equals(contentType) || ContentType.LIVE.equals(contentType))) {
            ImageLoader.load(context, backupImgUrl, imageView)
        } else {
            // The media server URL is built from type, id, center and the uppercased country code,
            // unless id is null and a backup URL exists.
            val imagePath = if (id != null || backupImgUrl == null) {
                String.format(
                        Constants.MediaServer.URL_NO_FIT,
                        contentType,
                        id,
                        Constants.MediaServer.CENTER,
                        COUNTRY_CODE.toUpperCase()
                )
            } else backupImgUrl
            Timber.d("Player: imagePath: $imagePath")
            ImageLoader.load(context, imagePath, imageView)
        }
    }

    fun getVersionName(): String {
        val packageInfo = app.packageManager.getPackageInfo(app.packageName, 0)
        // Falls back to versionCode as text when versionName is null.
        return packageInfo.versionName ?: packageInfo.versionCode.toString()
    }

    /**
     * A missing subscription defaults to not trial eligible, not on trial, empty source and
     * expiration 0. Types are compared ignoring case, and the result is stored in the global
     * accountSubscriptionType.
     */
    fun createAccountType(configData: ConfigData) {
        val trialEligible = configData.subscription?.isTrialEligible ?: false
        val onTrial = configData.subscription?.isTrial ?: false
        val source = configData.subscription?.source ?: ""

        val subscriptionType = configData.subscription?.subscriptionType
        val expirationTime = configData.subscription?.expirationDateMillis ?: 0L
        val account: AccountType = when {
            "PREMIUM".equals(subscriptionType, true) -> PremiumUserAccount(trialEligible, onTrial, source, expirationTime)
            "PLUS".equals(subscriptionType, true) -> PlusUserAccount(trialEligible, onTrial, source)
            // The anonymous flag in prefs is checked only when the type is neither PREMIUM nor
            // PLUS; otherwise the account is free.
            IHeartPrefs().isUserAnon -> AnonymousUserAccount()
            else -> FreeUserAccount(trialEligible)
        }
        accountSubscriptionType = account
    }

    fun updateSkipReport(response: ReportingResponse) {
        // Passes the hourly and daily skip counts from the reporting response to MediaState.
        MediaState.updateSkipsRemaining(response.hourSkipsRemaining, response.daySkipsRemaining)
    }

    /**
     * isSongContentType is true for any id except the empty string, so null counts too; the first
     * check adds the global isPremiumAccount flag.
     */
    fun isSongButNotPremiumUser(songId: String) = isSongContentType(songId) && !isPremiumAccount
    fun isSongContentType(songId: String?) = songId != ""

    fun sendCurrentlyPlayingTrackInPlaylist(queueIndex: Int) {
        // The queue index is wrapped in a PlaylistSkipItem and posted on the shared RxEventBus for
        // its subscribers.
        val skipItem = PlaylistSkipItem(queueIndex)
        RxEventBus.getInstance().sendData(skipItem)
    }
}
