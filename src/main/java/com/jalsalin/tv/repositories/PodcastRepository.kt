/*
 * Fetches podcast details and podcast info through a Retrofit service that is created lazily on
 * first use. Each method subscribes on the io scheduler and delivers its result on the Android
 * main thread, so subscribers can update views directly.
 */
package com.jalsalin.tv.repositories

import com.jalsalin.tv.networking.RetrofitService
import com.jalsalin.tv.networking.interfaces.PodcastRetrofitService
import com.jalsalin.tv.networking.models.podcastDetails.PodcastDetails
import com.jalsalin.tv.networking.models.podcastDetails.PodcastInfo
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class PodcastRepository {

    private val service by lazy {
        RetrofitService.api.create(PodcastRetrofitService::class.java)
    }

    fun getPodcastDetails(podcastId: String, limit: Int): Single<PodcastDetails> {
        return service.getPodcastDetails(podcastId = podcastId, limit = limit)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())

    }

    fun getPodcastInfo(podcastId: String): Single<PodcastInfo> {
        return service.getPodcastInfo(podcastId = podcastId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

}
