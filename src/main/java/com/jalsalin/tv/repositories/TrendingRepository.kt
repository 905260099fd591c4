/*
 * Builds one mixed list of trending media items by fetching live stations, popular artists,
 * featured playlists and podcasts through a Retrofit service that is created lazily. Each loader
 * is gated by a feature flag, and each returns an empty list when its flag is off or its request
 * fails. Each loader's requests run on the io scheduler and deliver on the Android main thread.
 * getTrendingItems zips the four loaders and interleaves their results round-robin into MediaItem
 * objects. Podcasts come from two regional card URLs for Australia and New Zealand, and from one
 * endpoint elsewhere, where the popular and featured lists are merged and shuffled.
 */
package com.jalsalin.tv.repositories

import com.jalsalin.tv.countryCode
import com.jalsalin.tv.metadata.ContentType
import com.jalsalin.tv.models.MediaItem
import com.jalsalin.tv.networking.RetrofitService
import com.jalsalin.tv.networking.interfaces.TrendingRetrofitService
import com.jalsalin.tv.networking.models.trending.AusPodcasts
import com.jalsalin.tv.networking.models.trending.Card
import com.jalsalin.tv.networking.models.trending.Hit
import com.jalsalin.tv.networking.models.trending.Podcast
import com.jalsalin.tv.networking.models.trending.PopularContent
import com.jalsalin.tv.utils.FeatureFlag
import com.jalsalin.tv.utils.Helpers

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.BiFunction
import io.reactivex.functions.Function4
import io.reactivex.schedulers.Schedulers

import timber.log.Timber

class TrendingRepository {

    /**
     * Created on first access, so RetrofitService.api is not used until a loader with its flag on
     * builds a request.
     */
    private val trendingRetrofitService: TrendingRetrofitService by lazy {
        RetrofitService.api.create(TrendingRetrofitService::class.java)
    }

    /**
     * The zip emits once all four sources have emitted. Each source turns its own request failure
     * into an empty list, so one failing source leaves a gap in the mix rather than failing the
     * whole result.
     */
    fun getTrendingItems(): Single<List<MediaItem>> {
        return Single.zip(
                loadLiveStations(),
                loadPopularArtists(),
                loadFeaturedPlaylists(),
                loadFeaturedPodcasts(),
                Function4 { liveStationItems: List<Hit>,
                            popularArtistItems: List<PopularContent>,
                            featuredPlaylists: List<Card>,
                            featuredPodcasts: List<Podcast> ->

                    val popularItems = ArrayList<MediaItem>()
                    val stationsLength = liveStationItems.size
                    val podcastsLength = featuredPodcasts.size
                    val playlistsLength = featuredPlaylists.size
                    val artistsLength = popularArtistItems.size
                    // The loop runs as many rounds as the longest source has items. Each round
                    // takes the i-th item of every source that still has one.
                    val maxLength = maxOf(stationsLength, podcastsLength, playlistsLength, artistsLength)

                    // Example: with 3 stations, 2 podcasts, 5 playlists and 0 artists, maxLength
                    // is 5. The order is station0, podcast0, playlist0, station1, podcast1,
                    // playlist1, station2, playlist2, playlist3, playlist4.
                    var i = 0
                    while (i < maxLength) {
                        if (i < stationsLength) {
                            val liveStation = liveStationItems[i]
                            // This only logs. The same flag is also copied onto the item when it
                            // is added.
                            if (liveStation.isOwnedAndOperated) Timber.d("${liveStation.name} is owned and operated by Contoso Media.")

                            // The numeric station id becomes a string id, and the logo is kept as
                            // a backup image.
                            val item = MediaItem(
                                    title = liveStation.name,
                                    description = liveStation.description,
                                    id = liveStation.id.toString(),
                                    contentType = ContentType.LIVE.value,
                                    audioStream = liveStation.streams.shoutcastStream
                            ).setBackupImgUrl(liveStation.logo)
                            popularItems.add(item.setOwnedAndOperated(liveStation.isOwnedAndOperated))
                        }
                        if (i < podcastsLength) {
                            val podcast = featuredPodcasts[i]
                            val item = MediaItem(
                                    title = podcast.title,
                                    description = podcast.description,
                                    id = podcast.id.toString(),
                                    contentType = ContentType.PODCAST.value
                            )
                            popularItems.add(item)
                        }
                        if (i < playlistsLength) {
                            val playlist = featuredPlaylists[i]
                            // The catalog id is split into an owner part and a collection part.
                            // Both parts are stored on the item, while the whole catalog id stays
                            // as the item id.
                            val (playlistOwnerId, collectionId) = Helpers.splitPlaylistOwnerIds(playlist.catalog.id)
                            val item = MediaItem(
                                    title = playlist.catalog.name,
                                    description = playlist.link.description,
                                    id = playlist.catalog.id,
                                    contentType = ContentType.PLAYLIST.value
                            ).setBackupImgUrl(playlist.imgUri)
                                    .setPlaylistOwnerId(playlistOwnerId)
                                    .setCollectionId(collectionId)
                            popularItems.add(item)
                        }
                        if (i < artistsLength) {
                            val artist = popularArtistItems[i]
                            // Every artist gets the same fixed description text.
                            val item = MediaItem(
                                    title = artist.label,
                                    description = "Popular Artist",
                                    id = artist.contentId.toString(),
                                    contentType = ContentType.ARTIST.value
                            )
                            popularItems.add(item)
                        }
                        i++
                    }

                    return@Function4 popularItems
                })
    }

    /**
     * The arguments are passed unchanged to the request.
     */
    fun loadLiveStations(
            allMarkets: Boolean = false,
            genreId: Int = 16,
            limit: Int = 10,
            offset: Int = 0
    ): Single<List<Hit>> {

        // The flag is read when the Single is built, not when it is subscribed. Changing the flag
        // later has no effect on a Single that already exists.
        return if (FeatureFlag.liveRadio) {
            trendingRetrofitService.getLiveStations(allMarkets, genreId, limit, offset)
                    .map { it.hits }
                    .onErrorResumeNext(Single.just(listOf()))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
        } else {
            Single.just(listOf())
        }
    }


    fun loadPopularArtists(
            genreId: Int = 102,
            limit: Int = 10,
            offset: Int = 0,
            template: String = "CR"
    ): Single<List<PopularContent>> {

        return if (FeatureFlag.artistRadio) {
            trendingRetrofitService.getPopularArtists(genreId, limit, offset, template)
                    .map { it.values }
                    .onErrorResumeNext(Single.just(listOf()))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
        } else Single.just(listOf())
    }

    fun loadFeaturedPlaylists(): Single<List<Card>> {

        return if (FeatureFlag.playlistRadio) {
            trendingRetrofitService.getFeaturedPlaylists(FEATURED_PLAYLISTS_URL)
                    .map { it.cards }
                    .onErrorResumeNext(Single.just(listOf()))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
        } else Single.just(listOf())
    }

    fun loadFeaturedPodcasts(): Single<List<Podcast>> {

        return if (FeatureFlag.podcasts) {
            // The code is lowercased only for matching. The original casing is what gets appended
            // to the regional URLs.
            when (countryCode.toLowerCase()) {
                "au", "nz" -> loadAusNzPodcasts(countryCode)
                else -> loadMainPodcasts()
            }
        } else {
            Single.just(listOf())
        }
    }

    // Australasia consists of Australia and New Zealand

    private fun loadAusNzPodcasts(countryCode: String): Single<List<Podcast>> {
        // Each constant ends in "country=", so the country code becomes the value of that query
        // parameter.
        val featuredUrl = AUSTRALASIA_FEATURED + countryCode
        val popularUrl = AUSTRALASIA_POPULAR + countryCode

        // The error fallback sits after the zip. If either request fails, or any card fails to
        // convert, the whole regional podcast list is empty, not just the failing half.
        val featuredSingle = trendingRetrofitService.getAuNzPodcasts(featuredUrl)
        val popularSingle = trendingRetrofitService.getAuNzPodcasts(popularUrl)

        // Like the other sources, the requests run on the io scheduler and deliver on the main
        // thread.
        return Single.zip(
                featuredSingle,
                popularSingle,
                BiFunction { featured: AusPodcasts,
                             popular: AusPodcasts ->
                    ArrayList<Podcast>()
                            .apply {
                                // Featured cards come first and popular cards second, and this
                                // order is kept. Unlike the other regions, the list is not
                                // shuffled.
                                for (card in featured.cards) {
                                    // The cards from the featured URL are tagged "featured" and
                                    // those from the popular URL "popular".
                                    val podcast = transFormCardToPodcast(card, "featured")
                                    add(podcast)
                                }
                                for (card in popular.cards) {
                                    val podcast = transFormCardToPodcast(card, "popular")
                                    add(podcast)
                                }
                            }.toList()
                })
                .onErrorResumeNext(Single.just(listOf()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    private fun loadMainPodcasts() =
            trendingRetrofitService.getFeaturedPodcasts()
                    .map {
                        // Popular podcasts are added before featured ones, then the list is
                        // shuffled. Each emission can therefore have a different order, and the
                        // interleaving in getTrendingItems follows that order.
                        ArrayList<Podcast>().apply {
                            addAll(it.popular.podcasts)
                            addAll(it.featured.podcasts)
                            shuffle()
                        }.toList()
                    }
                    .onErrorResumeNext(Single.just(listOf()))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())

    /**
     * Integer.parseInt throws NumberFormatException on a catalog id that is not numeric. In the
     * regional zip, that error falls through to the empty-list fallback.
     */
    private fun transFormCardToPodcast(card: Card, tag: String): Podcast {
        return Podcast(
                id = Integer.parseInt(card.catalog.id),
                title = card.catalog.name,
                description = card.subtitle,
                imageUrl = card.imgUri,
                tag = tag
        )
    }

    companion object {
        /**
         * AUSTRALASIA_POPULAR has the same shape; only the collection in the path differs.
         */
        const val AUSTRALASIA_FEATURED = "https://cards.service.example/api/cards?collection=collections/featured-podcasts&country="
        const val AUSTRALASIA_POPULAR = "https://cards.service.example/api/cards?collection=collections/popular-podcasts&country="
        /**
         * Unlike the podcast URLs, the country is fixed in this query, so featured playlists do
         * not depend on countryCode.
         */
        const val FEATURED_PLAYLISTS_URL = "https://cards.service.example/api/cards?country=US&collection=collections%2Fdecades&facets=decades%2Fnow"
    }
}
