/*
 * Builds up to four recommendations for the item shown in the fullscreen player and publishes them
 * through a single LiveData. loadRecommendations picks a loader by the item's content type. Each
 * loader builds an RxJava chain on the repository, maps the response to Recommendation objects,
 * and sets the LiveData on success or sets it to null on error. All subscriptions share one
 * CompositeDisposable, which is cleared at the start of each load and disposed when the ViewModel
 * is cleared. The live-station path can also add a fallback station load to that same container
 * from inside its error handler.
 */
package com.jalsalin.tv.fullscreenplayer

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.jalsalin.tv.metadata.ContentType
import com.jalsalin.tv.models.MediaItem
import com.jalsalin.tv.networking.models.RecommendedPodcast
import com.jalsalin.tv.networking.models.Recommendation
import com.jalsalin.tv.networking.models.podcastDetails.PodcastInfo
import com.jalsalin.tv.networking.models.trending.PopularContent
import com.jalsalin.tv.repositories.RecommendationsRepository
import com.jalsalin.tv.utils.Helpers
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.BiFunction
import timber.log.Timber

class FullscreenViewModel : ViewModel() {

    /**
     * Holds the current load's subscription, plus any fallback added by the live path. clear()
     * keeps the container usable for the next item, while dispose() in onCleared ends it for good.
     */
    private val disposable = CompositeDisposable()

    /**
     * Every loadRecommendations call returns this same instance, so an observer stays attached
     * across items. A null value means the last load failed.
     */
    private val recommendations by lazy { MutableLiveData<List<Recommendation>>() }

    /**
     * Created on first use. Every loader calls through this one instance.
     */
    internal val repository by lazy { RecommendationsRepository() }

    override fun onCleared() {
        super.onCleared()
        // Cancels any load still in flight so no callback writes the LiveData after the ViewModel
        // is gone.
        disposable.dispose()
    }

    /**
     * Each call cancels the loads of the previous item before adding its own, so only the newest
     * item's recommendations reach the LiveData.
     */
    fun loadRecommendations(item: MediaItem): MutableLiveData<List<Recommendation>> {
        disposable.clear()
        disposable.add(
            when (ContentType.from(item)) {
                ContentType.LIVE -> loadRecommendedLiveContent(item)
                ContentType.ARTIST -> loadRecommendedArtistStations(item)
                ContentType.PODCAST -> loadRecommendedPodcasts()
                ContentType.PLAYLIST -> loadRecommendedPlaylists()
                else -> loadRecommendedStations(item)
            }
        )
        // The value arrives later, when the chosen chain's subscriber runs.
        return recommendations
    }

    /**
     * Fetches information about the station being played and attempts to fetch additional podcasts
     * that are associated with the station
     */
    private fun loadRecommendedLiveContent(item: MediaItem): Disposable {
        // This path has no try around it, unlike the artist path.
        return repository.recommendedPodcastsFromLiveOO(item.id)
            .flatMap { recommendedOandOResponse ->
                val podcastIds =
                    recommendedOandOResponse.result?.site?.config?.config?.general?.defaultPodcasts
                // A null or empty id list yields no podcasts, which makes the later step fill all
                // four slots with stations.
                if (!podcastIds.isNullOrEmpty()) {
                    val podcastListSize = podcastIds.size
                    val podcastsList = mutableListOf<String>()
                    val pickedPositions = mutableSetOf<Int>()
                    // Pick 4 unique random podcasts from list
                    while (podcastsList.size != 4 && podcastsList.size != podcastListSize) {
                        val position = Helpers.random(podcastListSize)
                        if (pickedPositions.contains(position)) continue
                        podcastsList.add(podcastIds[position])
                        pickedPositions.add(position)
                    }
                    // Each id fetches its PodcastInfo, and zip keeps only that info. Because
                    // flatMap merges results as they arrive, the list order can follow completion
                    // order. If any single fetch fails, the whole Single fails.
                    Observable.fromIterable(podcastsList)
                        .flatMap { id -> Observable.zip(Observable.just(id), repository.getPodcastInfo(id).toObservable(), BiFunction<String, PodcastInfo, PodcastInfo> { t1, t2 -> t2 }) }
                        .toList()
                } else {
                    Single.just(listOf<PodcastInfo>())
                }
            }
            .doOnError {
                // doOnError only observes; it does not recover. The error still reaches the
                // subscriber below, which sets null, while the fallback load started here sets its
                // own result when it finishes. This step only sees errors from the steps above it.
                Timber.e(it, "Error loading recommended podcasts. Loading stations as a fallback")
                // Added to the shared container, so the next loadRecommendations call also cancels
                // this fallback.
                disposable.add(loadRecommendedStations(item))
            }
            .flatMap { podcasts ->
                val recommendationsList = mutableListOf<Recommendation>()
                // The subtitle is the localized type name, lowercased and then capitalized, for
                // example "PODCAST" becomes "Podcast".
                podcasts.forEach { podcast ->
                    recommendationsList.add(
                        Recommendation(
                            podcast.title,
                            ContentType.PODCAST.localizedValue.toLowerCase().capitalize(),
                            podcast.imageUrl,
                            ContentType.PODCAST,
                            podcast
                        )
                    )
                }
                Single.just(recommendationsList)
            }
            .flatMap { podcasts ->
                if (podcasts.size < 4) {
                    // Fewer than four podcasts, including none at all, triggers a top-up with
                    // popular stations.
                    repository.getRecommendedStations()
                        .flatMap { popularContentResponse ->
                            val stationsList = podcasts
                            val uniquePopularContent = hashSetOf<PopularContent>()
                            // Add recommendations until there are 4 recommendations or there aren't
                            // anymore live stations available
                            while (stationsList.size < 4 && stationsList .size < popularContentResponse.values.size - 1) {
                                val randomIndex = Helpers.random(popularContentResponse.values.size)
                                val popularContent = popularContentResponse.values[randomIndex]
                                // The station currently playing is matched by comparing its
                                // contentId as a string with the item id.
                                if (popularContent.contentId.toString() == item.id) {
                                    Timber.d("Skip adding ${popularContent.label} as a recommendation because it is currently playing")
                                    continue
                                }
                                // Station uniqueness relies on PopularContent equality and
                                // hashCode.
                                if (uniquePopularContent.contains(popularContent) || popularContent.contentId.toString() == item.id) continue
                                stationsList.add(
                                    Recommendation(
                                        popularContent.label,
                                        popularContent.subType.toLowerCase().capitalize(),
                                        popularContent.imagePath,
                                        ContentType.LIVE,
                                        popularContent
                                    )
                                )
                                uniquePopularContent.add(popularContent)
                            }
                            // The result can mix PODCAST and LIVE recommendations.
                            Single.just(stationsList)
                        }
                } else {
                    // Four podcasts are already enough, so no station request is made.
                    Single.just(podcasts)
                }
            }
                .subscribe({ podcasts ->
                    recommendations.value = podcasts
                },
                { error ->
                    recommendations.value = null
                    // Errors from any step land here, including the station top-up that runs after
                    // doOnError.
                    Timber.e(error, "Failed to load recommended podcasts for O&O station ${item.title}")
                })

    }

    /**
     * Used for generic items and as the fallback for the live and artist paths.
     */
    private fun loadRecommendedStations(item: MediaItem): Disposable {
        return repository.getRecommendedStations()
                .flatMap { result ->
                    if (result.values.filter { it.contentId.toString() != item.id }.toSet().size < 4) throw Exception("There are not enough stations to recommend")
                    val recommendationsList = mutableListOf<Recommendation>()
                    val uniqueStations = hashSetOf<PopularContent>()
                    // Each try is a random index, so the number of tries is unbounded. The check
                    // above ensures at least 4 distinct entries besides the playing station.
                    while (recommendationsList.size < 4) {
                        val popularContentIndex = Helpers.random(result.values.size)
                        val station = result.values[popularContentIndex]
                        if (station.contentId.toString() == item.id) {
                            Timber.d("Skip adding ${station.label} as a recommendation because it is currently playing")
                            continue
                        }
                        // This uses the same equality as the toSet check above, which is what lets
                        // the loop reach four.
                        if (uniqueStations.contains(station)) continue
                        recommendationsList.add(
                            Recommendation(
                                station.label,
                                station.subType.toLowerCase().capitalize(),
                                station.imagePath,
                                ContentType.LIVE,
                                station
                            )
                        )
                        uniqueStations.add(station)
                    }
                    // The four stations are in random pick order.
                    Single.just(recommendationsList)
                }
                .subscribe({ recommendationsList ->
                    recommendations.value = recommendationsList
                }, { error ->
                    recommendations.value = null
                    Timber.e(error, "Failed to get station recommendations")
                })
    }

    /**
     * Uses the first four artist recs in response order; nothing is sampled at random.
     */
    private fun loadRecommendedArtistStations(item: MediaItem): Disposable {
        // The try only catches errors raised while building the chain, for example a
        // non-numeric id. Errors during the request go to the subscriber's error handler and do
        // not trigger the fallback.
        return try {
            repository.recommendedArtistStations(item.id.toInt())
                    .flatMap { result ->
                        if (result.recs.size < 4) throw Exception("There are not enough artist stations to recommend")
                        val recommendationsList = mutableListOf<Recommendation>()
                        for (i in 0..3) {
                            val rec = result.recs[i]
                            recommendationsList.add(
                                Recommendation(
                                    rec.stationName,
                                    ContentType.ARTIST.localizedValue.toLowerCase().capitalize(),
                                    rec.imageUrl,
                                    ContentType.ARTIST,
                                    rec
                                )
                            )
                        }
                        Single.just(recommendationsList)
                    }
                    .subscribe({ recommendationsList ->
                        recommendations.value = recommendationsList
                    }, { error ->
                        recommendations.value = null
                        Timber.e(error, "Failed to get artist recommendations")
                    })
        } catch (exception: Exception) {
            // The station loader's disposable is returned in place of the artist one, so
            // loadRecommendations tracks it the same way.
            loadRecommendedStations(item)
        }
    }

    /**
     * Ignores the current item and samples four podcasts from the repository's general list.
     */
    private fun loadRecommendedPodcasts(): Disposable {
        return repository.getRecommendedPodcasts()
                .flatMap { result ->
                    if (result.podcasts.size < 4) throw Exception("There are not enough podcasts to recommend")
                    val recommendationsList = mutableListOf<Recommendation>()
                    val uniquePodcasts = hashSetOf<RecommendedPodcast>()
                    while (recommendationsList.size < 4) {
                        val podcastIndex = Helpers.random(result.podcasts.size)
                        val podcast = result.podcasts[podcastIndex]
                        // Podcasts already picked are skipped, using RecommendedPodcast equality.
                        if (uniquePodcasts.contains(podcast)) continue
                        recommendationsList.add(
                            Recommendation(
                                podcast.title,
                                ContentType.PODCAST.localizedValue.toLowerCase().capitalize(),
                                podcast.imageUri,
                                ContentType.PODCAST,
                                podcast
                            )
                        )
                        uniquePodcasts.add(podcast)
                    }
                    // The list holds four distinct podcasts in random pick order.
                    Single.just(recommendationsList)
                }
                .subscribe({ recommendationsList ->
                    recommendations.value = recommendationsList
                }, {error ->
                    recommendations.value = null
                    Timber.e(error, "Failed to get podcast recommendations")
                })
    }

    /**
     * Picks one random playlist from each of four decade lists, ordered 00s, 90s, 80s, 70s, so the
     * result always has one entry per decade.
     */
    private fun loadRecommendedPlaylists(): Disposable {
        return repository.getRecommendedPlaylists()
                .flatMap { result ->
                    val recommendationsList = mutableListOf<Recommendation>()
                    listOf(
                        result.results.decade00s,
                        result.results.decade90s,
                        result.results.decade80s,
                        result.results.decade70s
                    )
                            .forEach { list ->
                                val decade = list[Helpers.random(list.size)]
                                recommendationsList.add(
                                    Recommendation(
                                        decade.catalog.name,
                                        ContentType.PLAYLIST.localizedValue.toLowerCase().capitalize(),
                                        decade.imgUri,
                                        ContentType.PLAYLIST,
                                        decade
                                    )
                                )
                            }
                    // Unlike the other loaders, there is no minimum-count check; the list size is
                    // fixed by the four decades.
                    Single.just(recommendationsList)
                }
                .subscribe({ recommendationsList ->
                    recommendations.value = recommendationsList
                }, { error ->
                    recommendations.value = null
                    // A failed request or mapping step clears the recommendations to null.
                    Timber.e(error, "Failed to get playlist recommendations")
                })
    }

}
