/*
 * Wraps the recommendation endpoints of a lazily created Retrofit service, returning each one as a
 * Single that runs on the io scheduler and emits on the Android main thread. Podcast info is not
 * fetched here; it is delegated to a lazily created PodcastRepository, which applies the same
 * threading.
 */
package com.jalsalin.tv.repositories

import com.jalsalin.tv.isAnonUser
import com.jalsalin.tv.networking.RetrofitService
import com.jalsalin.tv.networking.interfaces.RecommendationsRetrofitService
import com.jalsalin.tv.networking.models.ArtistRadioResponse
import com.jalsalin.tv.networking.models.CarouselQuery
import com.jalsalin.tv.networking.models.RecommendedOandOResponse
import com.jalsalin.tv.networking.models.RecommendedPlaylistResponse
import com.jalsalin.tv.networking.models.RecommendedPodcastQuery
import com.jalsalin.tv.networking.models.RecommendedPodcastsResponse
import com.jalsalin.tv.networking.models.podcastDetails.PodcastInfo
import com.jalsalin.tv.networking.models.trending.PopularContentResponse
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class RecommendationsRepository {

    private val service by lazy {
        RetrofitService.api.create(RecommendationsRetrofitService::class.java)
    }

    private val podcastRepo by lazy {
        PodcastRepository()
    }

    fun getRecommendedPodcasts(): Single<RecommendedPodcastsResponse> {
        return service.recommendedPodcasts()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Calls recommendedLiveNonOOStations, whose result type is PopularContentResponse rather than
     * one of the recommendation response types.
     */
    fun getRecommendedStations(): Single<PopularContentResponse> {
        return service.recommendedLiveNonOOStations()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    fun getRecommendedPlaylists(): Single<RecommendedPlaylistResponse> {
        return service.recommendedPlaylists()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Only anonymous users trigger a request, which uses the fixed CarouselQuery query and slug.
     * Signed-in users get RecommendedPlaylistResponse.emptyResponse at once, with no network call
     * and no thread switch.
     */
    fun getRecommendedDecades(): Single<RecommendedPlaylistResponse> {
        return if (isAnonUser()) {
            service.recommendedPlaylists(
                query = CarouselQuery.QUERY,
                variables = CarouselQuery.SLUG
            ).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
        } else {
            Single.just(RecommendedPlaylistResponse.emptyResponse)
        }
    }

    fun recommendedArtistStations(artistId: Int): Single<ArtistRadioResponse> {
        return service.recommendedArtistStations(artistId = artistId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * RecommendedPodcastQuery.from wraps the stream id into a query object before the request is
     * made.
     */
    fun recommendedPodcastsFromLiveOO(streamId: String): Single<RecommendedOandOResponse> {
        return service.recommendedPodcastsFromLiveOO(
            query = RecommendedPodcastQuery.from(streamId)
        ).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * No schedulers are added here because PodcastRepository.getPodcastInfo already sets them.
     */
    fun getPodcastInfo(podcastId: String): Single<PodcastInfo> {
        return podcastRepo.getPodcastInfo(podcastId = podcastId)
    }
}
