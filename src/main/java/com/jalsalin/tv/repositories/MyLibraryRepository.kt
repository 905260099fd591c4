/*
 * Builds the signed-in user's library screen as a list of titled rows. getLibrary runs three
 * loaders in parallel through Single.zip, then splits the saved stations into artist and other
 * stations and assembles the rows in a fixed order. Each loader returns an empty list without
 * making a request when its feature flags are off. As a side effect, getLibrary rewrites the
 * shared MyLibraryTracker.savedMediaItemIds set from the rows it builds. No subscribeOn or
 * observeOn is applied here, so threading is left to the caller.
 */
package com.jalsalin.tv.repositories

import com.jalsalin.tv.R
import com.jalsalin.tv.isAnonUser
import com.jalsalin.tv.media.MyLibraryTracker
import com.jalsalin.tv.metadata.ContentType
import com.jalsalin.tv.models.MediaItem
import com.jalsalin.tv.models.toMediaItem
import com.jalsalin.tv.mylibrary.MyLibraryRow
import com.jalsalin.tv.networking.RetrofitService
import com.jalsalin.tv.networking.interfaces.MainRetrofitService
import com.jalsalin.tv.utils.FeatureFlag
import io.reactivex.Single
import io.reactivex.functions.Function3

class MyLibraryRepository(
    val service: MainRetrofitService = RetrofitService.api.create(MainRetrofitService::class.java)
) {

    /**
     * Anonymous users get an empty list and no requests are made. Otherwise the zip emits only
     * after all three loaders succeed, and an error from any one of them fails the whole result.
     */
    fun getLibrary(): Single<List<MyLibraryRow>> {
        return if (!isAnonUser()) {
            Single.zip(
                loadSavedStations(),
                loadSavedPodcasts(),
                loadSavedPlaylists(),
                Function3 { savedStations: MutableList<MediaItem>, podcastItems: List<MediaItem>, playlistItems: List<MediaItem> ->
                    val artistItems = mutableListOf<MediaItem>()
                    val stationItems = mutableListOf<MediaItem>()

                    // Stations are split by their MediaItem type: ARTIST items go to the artist
                    // row and every other type goes to the stations row.
                    savedStations.forEach { mediaItem ->
                        if (mediaItem.type == ContentType.ARTIST){
                            artistItems.add(mediaItem)
                        }else {
                            stationItems.add(mediaItem)
                        }
                    }

                    // Rows are added in the order stations, artists, podcasts, playlists, and a
                    // row appears whenever its flag is on, even if its list is empty. For example,
                    // with only liveRadio and podcasts on, the result is two rows: stations, then
                    // podcasts.
                    val rows = mutableListOf<MyLibraryRow>()
                    if (FeatureFlag.liveRadio) rows.add(
                        MyLibraryRow(
                            stringRes = R.string.my_library_stations,
                            items = stationItems
                        )
                    )

                    if (FeatureFlag.artistRadio) rows.add(
                        MyLibraryRow(
                            stringRes = R.string.my_library_artists,
                            items = artistItems
                        )
                    )

                    if (FeatureFlag.podcasts) rows.add(
                        MyLibraryRow(
                            stringRes = R.string.my_library_podcasts,
                            items = podcastItems
                        )
                    )

                    if (FeatureFlag.playlistRadio) rows.add(
                        MyLibraryRow(
                            stringRes = R.string.my_library_playlists,
                            items = playlistItems
                        )
                    )

                    // The set is cleared first so that items dropped since the last load are no
                    // longer marked as saved. It is then refilled with only the ids of items in
                    // the returned rows.
                    MyLibraryTracker.savedMediaItemIds.clear()
                    rows.forEach { row ->
                        row.items.forEach { item ->
                            MyLibraryTracker.savedMediaItemIds.add(item.id)
                        }
                    }

                    return@Function3 rows
                }
            )
        } else Single.just(mutableListOf())
    }

    /**
     * A null data field yields an empty list rather than an error.
     */
    private fun loadSavedPodcasts(): Single<List<MediaItem>> {
        return if (FeatureFlag.podcasts) service.getFollowedPodcasts().map {
            val mediaItems = mutableListOf<MediaItem>()

            it.data?.forEach { savedPodcast ->
                mediaItems.add(MediaItem(
                    title = savedPodcast.title,
                    description = savedPodcast.description,
                    id = savedPodcast.id.toString(),
                    contentType = ContentType.PODCAST.value
                ))
            }

            return@map mediaItems
        } else Single.just(mutableListOf())
    }

    private fun loadSavedStations(): Single<MutableList<MediaItem>> {
        if (!FeatureFlag.liveRadio && !FeatureFlag.artistRadio) {
            return Single.just(mutableListOf())
        }
        return service.getPlaylists().map { response ->
            val savedStations= mutableListOf<MediaItem>()
            // Only hits marked favorite are kept. Artist stations are added only when artistRadio
            // is on, and any other station type only when liveRadio is on, so a disabled kind
            // never reaches getLibrary.
            for (item in response.hits.filter { it.favorite }) {
                when (ContentType.from(item.stationType)) {
                    ContentType.ARTIST -> if (FeatureFlag.artistRadio) savedStations.add(item.toMediaItem())
                    else -> if (FeatureFlag.liveRadio) savedStations.add(item.toMediaItem())
                }
            }
            savedStations
        }
    }

    private fun loadSavedPlaylists(): Single<List<MediaItem>> {
        // The playlist's play URL becomes the audio stream and is null when urls is absent. A null
        // data field yields an empty list.
        return if (FeatureFlag.playlistRadio) service.getSavedPlaylists().map {
            val mediaItems = mutableListOf<MediaItem>()

            it.data?.forEach { savedPlaylist ->
                mediaItems.add(
                    MediaItem(
                        title = savedPlaylist.name,
                        description = "",
                        id = savedPlaylist.id.toString(),
                        contentType = ContentType.PLAYLIST.value,
                        audioStream = savedPlaylist.urls?.play
                    ).setBackupImgUrl(savedPlaylist.urls?.image ?: "")
                        .setCollectionId(savedPlaylist.id ?: "")
                        .setPlaylistOwnerId(savedPlaylist.userId ?: "")
                )
            }

            return@map mediaItems
        }
        else Single.just(mutableListOf())
    }

}
