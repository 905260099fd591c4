/*
 * Fetches activity cards, keeps only those whose facet matches an ActivityFacet, and turns them
 * into playlist MediaItems. getActivities builds on loadActivities. When the playlistRadio flag is
 * off or the request fails, both return an empty list instead of an error.
 */
package com.jalsalin.tv.repositories

import com.jalsalin.tv.metadata.ContentType
import com.jalsalin.tv.models.MediaItem
import com.jalsalin.tv.networking.RetrofitService
import com.jalsalin.tv.networking.interfaces.ActivitiesRetrofitService
import com.jalsalin.tv.networking.models.activities.ActivityCards
import com.jalsalin.tv.networking.models.activities.Card
import com.jalsalin.tv.utils.FeatureFlag
import com.jalsalin.tv.utils.Helpers
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class ActivitiesRepository {

    companion object {

        private const val ACTIVITIES_URL = "https://cards.example/api/cards?&collection=collections/perfect-for"

        /**
         * Returns the display title of the first facet that matches the card, or "Activity" when
         * none matches.
         */
        fun getCardTitle(card: Card): String {
            ActivityFacet.values().forEach {
                if (card.facetName == it.facetName) return it.title
            }

            return "Activity"
        }
    }

    /**
     * The service is created on first use and reused after that.
     */
    private val service: ActivitiesRetrofitService by lazy {
        RetrofitService.api.create(ActivitiesRetrofitService::class.java)
    }

    fun loadActivities(): Single<List<Card>> {
        return if (FeatureFlag.playlistRadio) {
            // Network errors become an empty ActivityCards, so the chain then emits an empty list.
            service.getActivities(ACTIVITIES_URL)
                    .onErrorReturn { ActivityCards("", listOf()) }
                    .flatMap { result ->
                        val finalResults = arrayListOf<Card>()

                        // The outer loop runs over facets, so results come in enum order: all
                        // workout cards come before relaxing ones, whatever order the server used.
                        ActivityFacet.values().forEach {
                            result.cards.forEach { card ->
                                if (card.facetName == it.facetName) {
                                    finalResults.add(card)
                                }
                            }
                        }
                        Single.just(finalResults.toList())
                    }
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
        } else {
            Single.just(listOf())
        }
    }

    /**
     * Errors thrown while building items, for example inside the id split, are replaced by an
     * empty list.
     */
    fun getActivities(): Single<List<MediaItem>> {
        return loadActivities()
                .flatMap { response ->

                    val mediaItems: MutableList<MediaItem> = ArrayList()

                    response.forEach {
                        // The catalog id is split into owner and collection parts, which feed the
                        // two setters below.
                        val playlistPair = Helpers.splitPlaylistOwnerIds(it.catalog.id)
                        mediaItems.add(MediaItem(it.title, getCardTitle(it), it.catalog.id, ContentType.PLAYLIST.value)
                                .setBackupImgUrl(it.imgUri)
                                .setPlaylistOwnerId(playlistPair.first)
                                .setCollectionId(playlistPair.second))
                    }

                    Single.just(mediaItems.toList())
                }.onErrorReturn { mutableListOf() }
    }


    enum class ActivityFacet(val activity: String, val title: String) {
        Workout("workout", "Workout"),
        Relaxing("relaxing", "Chill"),
        Party("party", "Party"),
        Cooking("cooking", "Cooking"),
        Work("work", "Work"),
        Housework("housework", "House Work"),
        Roadtrip("road-trip", "Road Trip"),
        Sleep("sleep", "Sleep"),
        Concentration("concentration", "Focus"),
        Romance("romance", "Love");

        /**
         * Facet names carry the "activities/" prefix, so Roadtrip matches "activities/road-trip".
         */
        val facetName: String
            get() = "activities/$activity"
    }
}
