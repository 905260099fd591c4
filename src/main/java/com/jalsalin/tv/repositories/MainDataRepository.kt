/*
 * Builds the home screen's content by combining several repositories and three recently-played
 * service calls into one result of rows, carousel items and library rows. loadData zips six
 * Singles, and its combiner needs every source to succeed, except recents, which turn any error
 * into an empty list. The combiner picks carousel items first, then moves the weekly mixtape from
 * the library playlists row into the for-you list, then adds one row per non-empty source. Results
 * are delivered on the Android main thread after work on the io scheduler.
 */
package com.jalsalin.tv.repositories

import com.jalsalin.tv.R
import com.jalsalin.tv.isAnonUser
import com.jalsalin.tv.metadata.ContentType
import com.jalsalin.tv.models.CarouselRow
import com.jalsalin.tv.models.ContentRow
import com.jalsalin.tv.models.FamilyRow
import com.jalsalin.tv.models.MediaItem
import com.jalsalin.tv.mylibrary.MyLibraryRow
import com.jalsalin.tv.networking.RetrofitService
import com.jalsalin.tv.networking.interfaces.MainRetrofitService
import com.jalsalin.tv.networking.models.Decade
import com.jalsalin.tv.networking.models.RecentlyPlayedPlaylistHitsModel
import com.jalsalin.tv.networking.models.RecommendedPlaylistResponse
import com.jalsalin.tv.networking.models.mylibrary.MyLibraryContentModel
import com.jalsalin.tv.utils.Helpers
import com.jalsalin.tv.utils.RecentlyPlayedCache
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * Each collaborating repository has a default instance, so callers can pass their own in place of
 * any of them.
 */
class MainDataRepository(
    private val forYouRepository: ForYouRepository = ForYouRepository(),
    private val myLibraryRepository: MyLibraryRepository = MyLibraryRepository(),
    private val activitiesRepository: ActivitiesRepository = ActivitiesRepository(),
    private val trendingRepository: TrendingRepository = TrendingRepository(),
    private val recommendedRepository: RecommendationsRepository = RecommendationsRepository()

) {
    /**
     * Created on first access from the shared Retrofit instance and reused for every later
     * recently-played call.
     */
    val service: MainRetrofitService by lazy {
        RetrofitService.api.create(MainRetrofitService::class.java)
    }

    /**
     * Single.zip emits only after all six sources emit once; an error from any of the first five
     * fails the whole load, while getRecentlyPlayedItems never errors because of its
     * onErrorReturn.
     */
    fun loadData(): Single<out Result> =
        Single.zip(
            myLibraryRepository.getLibrary(),
            forYouRepository.getForYouItems(),
            this.activitiesRepository.getActivities(),
            this.trendingRepository.getTrendingItems(),
            this.recommendedRepository.getRecommendedDecades(),
            getRecentlyPlayedItems(),
            { library, forYou, activities, trending, decades, recentlyPlayed ->
                val rows: MutableList<ContentRow> = mutableListOf()
                // Carousel items are picked before the mixtape is moved below, so getCarouselItems
                // still finds the weekly mixtape inside the library rows as a fallback for
                // favorites.
                val carouselItems = getCarouselItems(library, forYou, activities, trending, decades)


                // Move the weekly mixtape from the library playlists row to the for-you items
                for (i in library.indices) {
                    if (library[i].title == R.string.my_library_playlists) {
                        // toDel keeps the last matching index, so at most one item is removed from
                        // each playlists row, after the loop so the list is not changed while it
                        // is being walked.
                        var toDel = -1
                        library[i].items.forEachIndexed { j, mediaItem ->
                            if (YOUR_WEEKLY_MIXTAPE.equals(mediaItem.title, ignoreCase = true)) {
                                (forYou as MutableList<MediaItem>).add(mediaItem)
                                toDel = j
                            }
                        }
                        if (toDel != -1) {
                            library[i].items.removeAt(toDel)
                        }
                    }
                }
                // Row order is carousel, recently played, for you, activities, trending; an empty
                // source adds no row, so an empty result leaves rows empty.
                if (carouselItems.isNotEmpty()) {
                    rows.add(CarouselRow(carouselItems))
                }
                if (recentlyPlayed.isNotEmpty()) {
                    rows.add(
                        ContentRow(
                            R.string.cat_recently_played,
                            recentlyPlayed
                        )
                    )
                }
                if (forYou.isNotEmpty()) {
                    rows.add(
                        ContentRow(
                            R.string.cat_for_you,
                            forYou
                        )
                    )
                }
                if (activities.isNotEmpty()) {
                    rows.add(
                        ContentRow(
                            R.string.cat_activities,
                            activities
                        )
                    )
                }
                if (trending.isNotEmpty()) {
                    rows.add(
                        ContentRow(
                            R.string.cat_trending,
                            trending
                        )
                    )
                }
                // Family row is only shown on Fire TV builds
                if ("androidTV" == "fireTV") {
                    rows.add(FamilyRow())
                }
                // The library passed on here is the one the mixtape was removed from.
                SuccessfulResult(rows, carouselItems, library)
            }
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())

    /**
     * Builds the carousel in a fixed order: favorites or the weekly mixtape, then one random
     * radio, podcast, artist and playlist item, then, for anonymous users only, a decade playlist.
     */
    private fun getCarouselItems(
        myLibraryRows: List<MyLibraryRow>,
        forYouItems: List<MediaItem>,
        myActivities: List<MediaItem>,
        trendingItems: List<MediaItem>,
        recommendedDecades: RecommendedPlaylistResponse
    ): List<MediaItem> {
        val carouselItems = mutableListOf<MediaItem>()
        var favorites: MediaItem? = null
        var weeklyMixtPlaylist: MediaItem? = null
        // Every row is scanned, so if several items match, the last favorites and the last mixtape
        // found win.
        for (row in myLibraryRows) {
            for (item in row.items) {
                if (item.type == ContentType.FAVORITES) {
                    favorites = item
                } else if (YOUR_WEEKLY_MIXTAPE.equals(item.title, ignoreCase = true)) {
                    weeklyMixtPlaylist = item
                }
            }
        }

        // Group the for-you items by type; one random item of each type goes into the carousel
        val radioItems = mutableListOf<MediaItem>()
        val artistItems = mutableListOf<MediaItem>()
        val podcastItems = mutableListOf<MediaItem>()
        val playlistItems = mutableListOf<MediaItem>()
        forYouItems.forEach {
            when (it.type) {
                ContentType.ARTIST -> artistItems.add(it)
                ContentType.LIVE -> radioItems.add(it)
                ContentType.PODCAST -> podcastItems.add(it)
                ContentType.PLAYLIST -> playlistItems.add(it)
                else -> {}
            }
        }
        // Without a for-you playlist, collect the playlists from activities and trending items
        if (playlistItems.isEmpty()) {
            // Activities are scanned before trending, and every playlist from both is collected,
            // so the random pick below draws from the union.
            val potentialPlaylistsContainers = listOf(
                myActivities,
                trendingItems
            )
            for (potentialPlaylistsContainer in potentialPlaylistsContainers) {
                for (item in potentialPlaylistsContainer) {
                    when (item.type) {
                        ContentType.PLAYLIST -> {
                            playlistItems.add(item)
                        }
                        else -> {}
                    }
                }
            }
        }

        // Favorites first, falling back to the weekly mixtape
        if (favorites != null) {
            carouselItems.add(favorites)
        } else {
            weeklyMixtPlaylist?.let {
                carouselItems.add(it)
            }
        }


        val potentialItemsAfterFavorites = listOf(
            radioItems,
            podcastItems,
            artistItems,
            playlistItems
        )

        for (items in potentialItemsAfterFavorites) {
            if (items.isNotEmpty()) {
                // Each non-empty group adds exactly one item, so the carousel holds between zero
                // and five items.
                carouselItems.add(items[Helpers.random(items.size)])
            }
        }

        // The decade item is added only when exactly four items are already present; for example,
        // favorites plus radio, podcast and artist but no playlist gives four, so a decade item
        // makes five, while a full set of five adds nothing.
        if (isAnonUser() && carouselItems.size == 4) {
            // Anonymous users get one random item from a random non-empty decade list
            val decades = mutableListOf<List<Decade>>()
            // Only non-empty decade lists are kept, so the random index into the chosen list
            // always has an element to pick.
            recommendedDecades.results.apply {
                if (decade00s.isNotEmpty()) {
                    decades.add(decade00s)
                }
                if (decade90s.isNotEmpty()) {
                    decades.add(decade90s)
                }
                if (decade80s.isNotEmpty()) {
                    decades.add(decade80s)
                }
                if (decade70s.isNotEmpty()) {
                    decades.add(decade70s)
                }
                val potentialDecadeItem =
                    if (decades.isNotEmpty()) {
                        val decadeList = decades[Helpers.random(decades.size)]
                        decadeList[Helpers.random(decadeList.size)].toMediaItem()
                    } else {
                        null
                    }

                potentialDecadeItem?.let {
                    carouselItems.add(it)
                }
            }
        }

        return carouselItems
    }

    /**
     * Merges three service results and the local cache into a map keyed by last-played time, then
     * keeps the four newest.
     */
    fun getRecentlyPlayedItems() =
        Single.zip(
            service.getRecentlyPlayedPlaylists(),
            service.getRecentlyPlayedPodcasts(),
            service.getRecentlyPlayedRadio(),
            { playlists, podcasts, stations ->
                val timedItems = mutableMapOf<Long, MediaItem>()
                val finalRecents = mutableListOf<MediaItem>()

                // Grab app recently played
                val appRecents = RecentlyPlayedCache.get()

                // Playlist hits without a lastPlayedDate are skipped; an equal timestamp replaces
                // whatever item was stored under it.
                playlists.hits?.forEach {
                    it.lastPlayedDate?.let { lastPlayed ->
                        timedItems[lastPlayed] = it.toMediaItem()
                    }
                }
                // At most one podcast episode is added, keyed by its lastUpdated time, with the
                // podcast id as the item id and the episode id set separately.
                podcasts.recentlyPlayed?.let { recentlyPlayedPodcastEpisode ->
                    timedItems[recentlyPlayedPodcastEpisode.lastUpdated] =
                        MediaItem(
                            title = recentlyPlayedPodcastEpisode.title,
                            description = recentlyPlayedPodcastEpisode.description,
                            id = "${recentlyPlayedPodcastEpisode.podcastId}",
                            contentType = ContentType.PODCAST.value
                        ).setPodcastEpisodeId(
                            "${recentlyPlayedPodcastEpisode.id}"
                        )
                }
                stations.hits.forEach { recents ->
                    for (station in recents.content) {
                        // The continue skips a station when its group has no lastModifiedDate; all
                        // stations in one group share the same key, so only the last station of
                        // that group stays in the map.
                        timedItems[recents.lastModifiedDate ?: continue] =
                            station.copy(contentType = recents.stationType)
                                .toMediaItem().also {
                                    it.setBackupImgUrl(station.logo ?: "")
                                }
                    }
                }
                appRecents.forEach {
                    // check MediaItem id is in timedItems, if not add it
                    if (timedItems.values.find { mediaItem -> mediaItem.id == it.item.id } == null) {
                        timedItems[it.time] = it.item
                    }
                }
                // Newest first, at most four items
                timedItems.toSortedMap { lhs, rhs -> -(lhs.compareTo(rhs)) }.values.forEach {
                    if (finalRecents.size == 4) {
                        return@forEach
                    }
                    finalRecents.add(it)
                }
                finalRecents
            }
        ).onErrorReturn {
            mutableListOf<MediaItem>()
        }

    private fun RecentlyPlayedPlaylistHitsModel.toMediaItem(): MediaItem =
        MediaItem(
            title = this.name,
            description = this.description,
            id = this.playlistId!!,
            contentType = ContentType.PLAYLIST.value,
            audioStream = this.urls.play
        ).setBackupImgUrl(this.urls.image ?: "")
            .setCollectionId(this.playlistId).setPlaylistOwnerId(this.ownerId ?: "")

    private fun MyLibraryContentModel.toMediaItem(): MediaItem {
        // Fall back to the logo when there is no image path
        val imgUrl = if (this.imagePath.isNullOrEmpty()) {
            this.logo ?: ""
        } else {
            this.imagePath
        }
        return MediaItem(
            title = this.name,
            description = this.description,
            id = this.id.toString(),
            contentType = this.contentType,
            audioStream = this.streams?.let {
                // The HLS stream is preferred; the Shoutcast stream is used only when HLS is null,
                // and no streams at all gives a null audioStream.
                this.streams.hlsStream ?: this.streams.shoutcastStream
            }
        ).setBackupImgUrl(imgUrl)
    }

    fun Decade.toMediaItem(): MediaItem {
        // The catalog id is split on the double colon, so "a::b" gives owner "a" and collection
        // "b", while "a" or "a::b::c" leaves the collection empty, and the owner is always the
        // first part.
        val ownerAndCollection = this.catalog.id.split("::")
        val ownerId = ownerAndCollection[0]
        val collectionId = if (ownerAndCollection.size == 2) {
            ownerAndCollection[1]
        } else {
            ""
        }
        // The full catalog id stays the item id; the owner and collection parts are set
        // separately.
        return MediaItem(
            title = this.catalog.name,
            description = ContentType.PLAYLIST.displayTitle,
            id = this.catalog.id,
            contentType = ContentType.PLAYLIST.value
        ).setPlaylistOwnerId(ownerId).setCollectionId(
            collectionId
        ).setBackupImgUrl(this.imgUri)
    }

    companion object {
        /**
         * Matched without regard to case both when picking the carousel fallback and when moving
         * the mixtape out of the library.
         */
        private const val YOUR_WEEKLY_MIXTAPE = "Your Weekly Mixtape"
    }
}
