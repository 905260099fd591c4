/*
 * Builds the "For You" list of media items. When the forYou flag is on, it zips the For You
 * entries, the recommended podcasts and the top 100 podcasts into one result and spreads podcasts
 * among the entries. An entry is kept only if the feature flag for its content type is on.
 */
package com.jalsalin.tv.repositories

import com.jalsalin.tv.metadata.ContentType
import com.jalsalin.tv.models.MediaItem
import com.jalsalin.tv.models.PodcastRecommendationsResponse
import com.jalsalin.tv.models.podcasts.Top100Response
import com.jalsalin.tv.networking.RetrofitService
import com.jalsalin.tv.networking.interfaces.MainRetrofitService
import com.jalsalin.tv.networking.models.foryou.ForYouData
import com.jalsalin.tv.utils.FeatureFlag
import com.jalsalin.tv.utils.Helpers
import io.reactivex.Single
import io.reactivex.functions.Function3

class ForYouRepository {
    /**
     * Created on first use from the shared Retrofit instance, so constructing the repository does
     * no network setup.
     */
    private val service: MainRetrofitService by lazy {
        RetrofitService.api.create(MainRetrofitService::class.java)
    }

    fun getForYouItems(): Single<List<MediaItem>> {
        return if (FeatureFlag.forYou) {
            // All three requests must succeed; if any one fails the zip yields an empty list.
            Single.zip(
                service.getForYouData(),
                service.getRecommendedPodcasts(),
                service.getTop100Podcasts(),
                Function3<ForYouData, PodcastRecommendationsResponse, Top100Response, List<MediaItem>> { forYouResp, forYouTiles, top100 ->
                    val forYouItems = mutableListOf<MediaItem>()

                    // Spread podcasts evenly between the For You entries
                    var podcastNum = 0
                    // A podcast chosen at index i is added before the entry at that index, so it
                    // appears just ahead of that entry.
                    forYouResp.values.forEachIndexed { i, value ->
                        when {
                            // Recommended tiles take priority, and the top 100 list is used only
                            // when there are no tiles. podcastNum indexes whichever list is
                            // chosen, and that choice is the same on every pass.
                            forYouTiles.tiles.isNotEmpty() -> {
                                // Integer division sets the gap between podcasts. With 10 entries
                                // and 3 tiles the gap is 3, so podcasts go before entries 0, 3 and
                                // 6, and the podcastNum check stops a fourth at index 9.
                                var podcastsEvery = forYouResp.values.size / forYouTiles.tiles.size
                                if (podcastsEvery == 0) {
                                    // With more tiles than entries the quotient is 0, and a modulo
                                    // by 0 would throw. With 2 entries and 5 tiles, the fallback
                                    // of 3 inserts only one podcast, at index 0.
                                    podcastsEvery = 3
                                }
                                // With the podcasts flag off, no podcasts are placed between
                                // entries, but every entry still goes through the type filter
                                // below.
                                if (FeatureFlag.podcasts && i % podcastsEvery == 0 && podcastNum < forYouTiles.tiles.size) {
                                    val p = forYouTiles.tiles[podcastNum++]
                                    forYouItems.add(
                                        MediaItem(
                                            p.item.title,
                                            p.item.description ?: p.item.subtitle,
                                            p.item.id.toString(),
                                            ContentType.PODCAST.value
                                        )
                                    )
                                }
                            }
                            top100.podcasts.isNotEmpty() -> {
                                // This applies the same spacing rule, measured against the size of
                                // the top 100 list.
                                var podcastsEvery = forYouResp.values.size / top100.podcasts.size
                                if (podcastsEvery == 0) {
                                    podcastsEvery = 3
                                }
                                if (FeatureFlag.podcasts && i % podcastsEvery == 0 && podcastNum < top100.podcasts.size) {
                                    val p = top100.podcasts[podcastNum++]
                                    forYouItems.add(
                                        MediaItem(
                                            p.title,
                                            p.description ?: p.subtitle,
                                            p.id.toString(),
                                            ContentType.PODCAST.value
                                        )
                                    )
                                }
                            }
                        }

                        val item = Helpers.forYouEntityToMediaItem(value)
                        // Entries whose sub type maps to none of the four handled types, or whose
                        // flag is off, are dropped without notice.
                        when (ContentType.from(value.subType)) {
                            ContentType.PLAYLIST -> {
                                if (FeatureFlag.playlistRadio) forYouItems.add(item)
                            }

                            ContentType.ARTIST -> {
                                if (FeatureFlag.artistRadio) forYouItems.add(item)
                            }

                            ContentType.PODCAST -> {
                                if (FeatureFlag.podcasts) forYouItems.add(item)
                            }

                            ContentType.LIVE -> {
                                if (FeatureFlag.liveRadio) forYouItems.add(item)
                            }

                            else -> {}
                        }
                    }

                    forYouItems
                }).onErrorReturn {
                // This also catches an exception thrown inside the combiner, not only a failed
                // request.
                arrayListOf<MediaItem>()
            }
        } else {
            // With the flag off, no request is made and an empty list is emitted at once.
            Single.just(arrayListOf())
        }
    }
}
