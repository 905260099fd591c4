/*
 * An explore tile derived from a My Library label resource. The constructor maps the library label
 * to an explore string, then maps that string to a background drawable.
 */
package com.jalsalin.tv.models

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.jalsalin.tv.R
import com.jalsalin.tv.app
import com.jalsalin.tv.models.interfaces.RowItem

class ExploreItem(@StringRes labelResId: Int) : RowItem {
    @StringRes
    val exploreStringRes = when (labelResId) {
        R.string.my_library_artists -> R.string.explore_artists
        R.string.my_library_playlists -> R.string.explore_playlists
        R.string.my_library_podcasts -> R.string.explore_podcasts
        R.string.my_library_stations -> R.string.explore_stations
        else -> throw NotImplementedError()
    }
    @DrawableRes
    val exploreBackgroundResId = when (exploreStringRes) {
        R.string.explore_artists -> R.drawable.bg_explore_artists
        R.string.explore_playlists -> R.drawable.bg_explore_playlists
        R.string.explore_podcasts -> R.drawable.bg_explore_podcasts
        R.string.explore_stations -> R.drawable.bg_explore_stations
        else -> throw NotImplementedError()
    }

    val title: String
        get() = app.getString(exploreStringRes)

    override val id = ""
}
