/*
 * Saves and removes media items in the user's library on the server, choosing a playlist, radio
 * station or podcast request from the item's content type. Each request runs on the io scheduler
 * and reports on the Android main thread. On success the local library state in MyLibraryTracker
 * and MyLibraryRepo is updated first, then the callback gets null; on failure the callback gets
 * the error and local state is left as it was. isSaved reads only the tracker's id collection, so
 * it answers without any network call.
 */
package com.jalsalin.tv.playback

import com.jalsalin.tv.media.MyLibraryTracker
import com.jalsalin.tv.metadata.ContentType
import com.jalsalin.tv.models.MediaItem
import com.jalsalin.tv.mylibrary.MyLibraryRepo
import com.jalsalin.tv.networking.RetrofitService
import com.jalsalin.tv.networking.interfaces.MainRetrofitService
import com.jalsalin.tv.networking.interfaces.PlayerActionsRetrofitService
import com.jalsalin.tv.utils.Constants

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

class IHeartUserLibrary : IHeartPlayer.UserLibrary {

    companion object {
        /**
         * Shared instance; its lazily built services and its disposable set are shared by every
         * caller that uses it.
         */
        val INSTANCE = IHeartUserLibrary()

    }

    /**
     * Built from the shared Retrofit instance on first use; it carries every save, delete, follow
     * and unfollow request made here.
     */
    private val actionsRetrofitService: PlayerActionsRetrofitService by lazy {
        RetrofitService.api.create(
            PlayerActionsRetrofitService::class.java
        )
    }

    /**
     * Used only by removeLiveRadio, to look up a station id that the item does not carry yet.
     */
    private val mainRetrofitService: MainRetrofitService by lazy {
        RetrofitService.api.create(
            MainRetrofitService::class.java
        )
    }


    /**
     * Collects the subscription of each request this class starts.
     */
    private val compositeDisposable = CompositeDisposable()
    override fun save(item: MediaItem, callback: (Throwable?) -> Unit) {
        // Playlists and tracks go through savePlaylist, and artists through saveLiveOrArtistRadio,
        // as a clone whose song id is set to empty, so the clone is what gets cached. Live items
        // are sent as given. Any other type gets NotImplementedError at once, with no request
        // made.
        when (ContentType.Companion.from(item)) {
            ContentType.PLAYLIST, ContentType.TRACK -> {
                savePlaylist(item.clone().setSongId(""), callback)
            }

            ContentType.ARTIST -> {
                saveLiveOrArtistRadio(item.clone().setSongId(""), callback)
            }

            ContentType.LIVE -> {
                saveLiveOrArtistRadio(item, callback)
            }

            ContentType.PODCAST -> {
                followPodcast(item, callback)
            }

            else -> callback(NotImplementedError())
        }
    }

    override fun remove(item: MediaItem, callback: (Throwable?) -> Unit) {
        // Items are passed as given, without the song-id clearing that save does. Artist and live
        // items both go to removeLiveRadio, which picks the station type itself.
        when (ContentType.Companion.from(item)) {
            ContentType.PLAYLIST, ContentType.TRACK -> {
                removePlaylist(item, callback)
            }

            ContentType.ARTIST -> {
                removeLiveRadio(item, callback)
            }

            ContentType.LIVE -> {
                removeLiveRadio(item, callback)
            }

            ContentType.PODCAST -> {
                unfollowPodcast(item, callback)
            }

            else -> {
                callback(NotImplementedError())
            }
        }
    }

    override fun isSaved(item: MediaItem): Boolean {
        // Linear scan that returns true on the first id equal to item.id.
        MyLibraryTracker.savedMediaItemIds.forEach {
            if (it == item.id) {
                return true
            }
        }
        return false
    }

    /**
     * Queues the item for removal, drops it from the repo, then removes its id so that isSaved
     * returns false from now on.
     */
    private fun removeFromCache(item: MediaItem) {
        MyLibraryTracker.itemsToRemove.add(item)
        MyLibraryRepo.remove(item)
        MyLibraryTracker.savedMediaItemIds.remove(item.id)
    }

    /**
     * Mirror of removeFromCache; the id is added last, so isSaved turns true only after the item
     * is queued and stored.
     */
    private fun addToCache(item: MediaItem) {
        MyLibraryTracker.itemsToSave.add(item)
        MyLibraryRepo.save(item)
        MyLibraryTracker.savedMediaItemIds.add(item.id)
    }

    private fun removeLiveRadio(item: MediaItem, callback: (Throwable?) -> Unit) {
        // A LIVE item maps to LR and an ARTIST to CR. Any type not matched keeps item.contentType
        // as the radio type.
        var contentType = when (ContentType.Companion.from(item)) {
            ContentType.LIVE -> Constants.StationType.LR
            ContentType.ARTIST, ContentType.PLAYLIST -> Constants.StationType.CR
            else -> {
                item.contentType
            }
        }

        // CR stations are deleted by the user's station id, all others by the item's own id. For
        // example, an artist with no userStationId gets an empty stationId here.
        val stationId = if (contentType == Constants.StationType.CR) item.userStationId else item.id
        if (stationId.isNullOrEmpty()) {
            // No station id yet: look it up, store it on the item and try the removal again
            compositeDisposable.add(
                mainRetrofitService.getStation(
                    type = item.contentType!!,
                    stationId = item.id
                )
                    .flatMap {
                        // Only the id of the fetched station is kept.
                        Single.just(it.id)
                    }
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnError {
                        // The subscribe error handler below is empty, so a failed lookup reaches
                        // the callback once, through this handler.
                        callback(it)
                    }
                    .subscribe({ id ->
                        item.userStationId = id
                        // The second pass finds the stored userStationId and goes on to the delete
                        // request, so the callback is invoked by that pass.
                        removeLiveRadio(item, callback)
                    }, {
                        // A failed lookup has already reached the callback through doOnError.
                    })
            )

            return
        }
        // The local state is changed only after the server accepts the delete.
        compositeDisposable.add(
            actionsRetrofitService.deleteRadio(
                radioType = contentType!!,
                radioId = stationId

            )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    {
                        removeFromCache(item)
                        callback(null)
                    },
                    {
                        callback(it)
                    })
        )

    }

    /**
     * item.id is sent as both contentId and id. A null contentType or title throws while the
     * arguments are built, so the exception reaches the caller of save and the callback is never
     * invoked.
     */
    private fun saveLiveOrArtistRadio(item: MediaItem, callback: (Throwable?) -> Unit) {
        compositeDisposable.add(
            actionsRetrofitService.saveLiveOrArtistRadio(
                contentType = item.contentType!!,
                contentId = item.id,
                id = item.id,
                contentName = item.title!!
            )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    {
                        addToCache(item)
                        callback(null)
                    },
                    {
                        callback(it)
                    })
        )
    }

    /**
     * The playlist is named by its collectionId and owner id. The item as passed is then removed
     * from the cache.
     */
    private fun removePlaylist(item: MediaItem, callback: (Throwable?) -> Unit) {
        compositeDisposable.add(
            actionsRetrofitService.deletePlaylist(
                playlistId = item.collectionId,
                playlistOwnerId = item.playlistOwnerId
            )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    {
                        removeFromCache(item)
                        callback(null)
                    },
                    {
                        callback(it)
                    })
        )
    }

    /**
     * Uses the same two ids as removePlaylist. When called from save, the item is the clone with
     * the empty song id.
     */
    private fun savePlaylist(item: MediaItem, callback: (Throwable?) -> Unit) {
        compositeDisposable.add(
            actionsRetrofitService.savePlaylist(
                playlistId = item.collectionId,
                playlistOwnerId = item.playlistOwnerId

            )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    {
                        addToCache(item)
                        callback(null)
                    },
                    {
                        callback(it)
                    })
        )

    }

    /**
     * The podcast is named by item.id; on success the item is added to the cache like any saved
     * item.
     */
    private fun followPodcast(item: MediaItem, callback: (Throwable?) -> Unit) {
        compositeDisposable.add(
            actionsRetrofitService.followPodcast(podcastId = item.id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    {
                        addToCache(item)
                        callback(null)
                    },
                    {
                        callback(it)
                    })
        )

    }

    /**
     * Mirror of followPodcast: on success the item is removed from the cache and its id is
     * dropped.
     */
    private fun unfollowPodcast(item: MediaItem, callback: (Throwable?) -> Unit) {
        compositeDisposable.add(
            actionsRetrofitService.unfollowPodcast(
                podcastId = item.id,
            )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    {
                        removeFromCache(item)
                        callback(null)
                    },
                    {
                        callback(it)
                    })
        )

    }
}
