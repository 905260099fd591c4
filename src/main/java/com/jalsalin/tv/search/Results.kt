package com.jalsalin.tv.search

import com.google.gson.annotations.SerializedName

/**
 * Gson fills these lists by their serialized names; albums, talk shows, talk themes and featured
 * stations are never checked by isEmpty, so results holding only those still count as empty.
 */
data class Results(
        @SerializedName("tracks") val tracks:List<Track>,
        @SerializedName("artists") val artists:List<Artist>,
        @SerializedName("albums") val albums:List<Album>,
        @SerializedName("stations") val stations:List<Station>,
        @SerializedName("featuredStations") val featuredStations:List<Station>,
        @SerializedName("talkShows") val talkShows:List<TalkShow>,
        @SerializedName("talkThemes") val talkThemes:List<TalkShowTheme>,
        @SerializedName("playlists") val  playlists:List<Playlists>,
        @SerializedName("podcasts") val  podcasts:List<Podcast>
) {
    // Only the rows the results screen shows decide whether the results are empty
    fun isEmpty() = tracks.isEmpty() && artists.isEmpty() && stations.isEmpty() && playlists.isEmpty() && podcasts.isEmpty()
}
