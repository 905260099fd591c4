/*
 * Each constant bundles a string resource, an icon and a display duration. showMessage passes
 * exactly those three to IHeartToast.show. cancel goes through IHeartToast.clearToast and uses
 * none of the constant's fields.
 */
package com.jalsalin.tv.utils

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import android.widget.Toast
import com.jalsalin.tv.R
import com.jalsalin.tv.ui.toast.IHeartToast

/**
 * Enum that defines toast properties for UI
 */
enum class ToastMessenger(
    @StringRes private val stringRes: Int,
    @DrawableRes private val icon: Int,
    private val duration: Int = Toast.LENGTH_LONG
) {
    /**
     * The duration argument defaults to Toast.LENGTH_LONG, so every constant that gives only a
     * string and an icon shows a long toast.
     */
    STREAMING(R.string.error_streaming_message, R.drawable.ic_alert),
    MAX_SKIPS(R.string.error_max_skips, R.drawable.ic_lock_black),
    SAVED_CONTENT(R.string.toast_msg_saved_content, R.drawable.ic_checkmark),
    SIGN_IN(R.string.sign_in_hint_message, R.drawable.ic_alert),
    FREE_SONGS(R.string.locked_song_dialog_message, R.drawable.ic_lock_black),
    ANONYMOUS_TRIAL(R.string.anonymous_user_cant_use_trial, R.drawable.ic_lock_black),
    LOGIN_TO_SAVE(R.string.login_to_save_library, R.drawable.ic_alert),
    SKIP_BACK_DISABLED(R.string.skip_back_disabled_toast, R.drawable.ic_lock_black),
    SAVED_A_SONG(R.string.saved_a_song, R.drawable.ic_checkmark),
    SAVED_A_PLAYLIST(R.string.saved_a_playlist, R.drawable.ic_checkmark),
    EMPTY_PLAYLIST(R.string.message_empty_playlist, R.drawable.ic_alert),
    FREE_TRIAL(R.string.free_trial_msg, R.drawable.ic_lock_black),
    UPGRADE(R.string.upgrade_msg, R.drawable.ic_lock_black),
    /**
     * LOADING_TRACKS is the only constant that overrides the default, passing Toast.LENGTH_SHORT.
     */
    LOADING_TRACKS(R.string.tracks_loading, R.drawable.ic_alert, Toast.LENGTH_SHORT);

    /**
     * Show the [IHeartToast] with properties for this enum class
     */
    fun showMessage() =
        IHeartToast.show(stringRes, icon, duration)

    /**
     * Does not depend on which constant it is called on, since it passes none of this constant's
     * properties to IHeartToast.clearToast.
     */
    fun cancel() = IHeartToast.clearToast()
}
