/*
 * Runs search for the search screen by turning a stream of typed queries into repository calls,
 * caching results per query, and pushing results, empty states and trending items to the
 * SearchView. It follows the lifecycle it observes: pausing cancels every running subscription and
 * destruction empties the cache. Because of this, listenForSearch and loadOtherSearches must be
 * called again after a resume to keep working.
 */
package com.jalsalin.tv.search

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import android.util.LruCache
import com.jalsalin.tv.models.MediaItem
import com.jalsalin.tv.repositories.SearchRepository
import com.jalsalin.tv.repositories.TrendingRepository
import com.jalsalin.tv.utils.UrlEncoder
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import timber.log.Timber
import java.util.concurrent.TimeUnit

class SearchPresenter(private val view: SearchView,
                      private val urlEncoder: UrlEncoder): LifecycleObserver {

    private val searchRepo = SearchRepository()
    private val trendingRepo = TrendingRepository()
    private val disposables = CompositeDisposable()
    /**
     * Holds the trending list after the first successful load, so later calls skip the repository.
     */
    private var otherSearches: List<MediaItem>? = null
    /**
     * Keyed by the raw, unencoded query. It holds up to 25 results and drops the least recently
     * used one first.
     */
    val cache = LruCache<String, SearchResult>(25)

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    fun pause(){
        // clear rather than dispose keeps the container usable, so subscriptions added after a
        // resume still run.
        disposables.clear()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun clearCache(){
        cache.evictAll()
    }

    fun loadOtherSearches(){
        if(otherSearches!=null){
            view.showOtherSearches(otherSearches!!)
        }else{
            val otherSearchesDisposable = trendingRepo.getTrendingItems()
                .subscribe({
                    otherSearches = it
                    view.showOtherSearches(it)}, { Timber.e(it) })
            disposables.add(otherSearchesDisposable)
        }
    }

    fun listenForSearch(searchObserver: PublishSubject<String>){
        // Example: typing s, st, sta within 300 ms emits only sta. A single letter is dropped by
        // the length filter, and a query equal to the previous emitted one is skipped by
        // distinctUntilChanged.
        val searchListenerDisposable = searchObserver
            .debounce(DEBOUNCE_TIMEOUT, TimeUnit.MILLISECONDS, Schedulers.computation())
            .filter { it.isNotEmpty() && it.length >= MIN_QUERY_LENGTH }
            .distinctUntilChanged()
            .switchMap { query ->
                return@switchMap if (cache[query] != null) {
                    // A cached result is replayed without a network call.
                    Single.just(cache[query]).toObservable()
                }else{
                    // switchMap discards the response of an older query once a newer one arrives,
                    // so a slow earlier search cannot overwrite newer results.
                    searchRepo.search(urlEncoder.encode(query))
                        .map { cache.put(query, it); it }
                        .toObservable()
                }
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                Timber.d("Got search results: $it")
                // An empty result list goes to the empty state instead of being passed to
                // showResults.
                if(it.results.isEmpty()){
                    view.showEmptyResults()
                }else{
                    view.showResults(it)
                }
            }, { Timber.e(it) })
        disposables.add(searchListenerDisposable)
    }

    companion object {
        /**
         * Milliseconds of quiet typing required before a query is passed on.
         */
        const val DEBOUNCE_TIMEOUT = 300L
        const val MIN_QUERY_LENGTH = 2
    }
}
