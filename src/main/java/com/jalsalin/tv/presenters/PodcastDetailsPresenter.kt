/*
 * loadPodcasts chains two requests: it fetches one page of episodes, then the streams for those
 * episode ids in a single call, and pairs each episode with its stream. loadPodcastTitle fetches
 * the podcast's info on its own. Both are held in one CompositeDisposable cleared on destroy.
 */
package com.jalsalin.tv.presenters

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent

import com.jalsalin.tv.HOST_NAME_COUNTRY_CODE
import com.jalsalin.tv.metadata.ContentType
import com.jalsalin.tv.models.PodcastEpisode
import com.jalsalin.tv.networking.RetrofitService
import com.jalsalin.tv.networking.interfaces.MainRetrofitService
import com.jalsalin.tv.networking.models.StreamsBodyModel
import com.jalsalin.tv.presenters.interfaces.PodcastDetailView
import com.jalsalin.tv.repositories.PodcastRepository

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import timber.log.Timber

/**
 * Loads a podcast's episodes with their streams, and the podcast's title.
 */
class PodcastDetailsPresenter(private val view: PodcastDetailView) : LifecycleObserver {

    private val podcastRepository = PodcastRepository()
    private val service: MainRetrofitService by lazy {
        RetrofitService.api.create(MainRetrofitService::class.java)
    }
    private val compositeDisposable = CompositeDisposable()

    /**
     * Episodes without a stream are left out; the rest keep the order of the episode list.
     */
    fun loadPodcasts(podcastId: String) {
        compositeDisposable.add(podcastRepository.getPodcastDetails(podcastId, EPISODE_LIMIT)
            .observeOn(Schedulers.io())
            .flatMap { details ->
                val body = StreamsBodyModel(details.data.map { it.id }, HOST_NAME_COUNTRY_CODE, "0", "", ContentType.PODCAST.value, null)
                // One request covers every episode on the page, as podcast content.
                service.getPlaybackStream(body).map { response ->
                    details.data.mapNotNull { episode ->
                        response.items.firstOrNull { it.content.id == episode.id }?.let { PodcastEpisode(episode, it) }
                    }
                }
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ view.showPodcasts(it) }, {
                // A failure in either request shows the same error.
                Timber.e(it, "Error loading podcast episodes")
                view.showError()
            }))
    }

    /**
     * Falls back to [title] when the podcast's own title can't be had.
     */
    fun loadPodcastTitle(podcastId: String, podcastEpisodeId: String, title: String) {
        // No scheduler is set here, so both callbacks run on whatever thread the repository
        // delivers on.
        compositeDisposable.add(podcastRepository.getPodcastInfo(podcastId)
            .subscribe({ view.setPodcastTitle(it.title) }, {
                Timber.e(it, "Error loading the title of podcast $podcastId, episode $podcastEpisodeId")
                view.setPodcastTitle(title)
            }))
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        compositeDisposable.clear()
    }

    companion object {
        /**
         * Page size passed to the episode request.
         */
        private const val EPISODE_LIMIT = 20
    }
}
