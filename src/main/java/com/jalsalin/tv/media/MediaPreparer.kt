/*
 * Turns a MediaItem into a MediaStreamResponse of MediaMetadataCompat entries ready for playback,
 * plus a skips value when the server sends one. loadStreams first fetches the now-playing
 * thumbnail, then routes by content type. Live items that already carry an audio stream are built
 * locally, while artists, podcasts, live stations, playlists, favorites and the rest ask the
 * Retrofit service for stream URLs. Server stream responses pass through MediaState.updateState
 * before being mapped to metadata, and playlist track ids are published on RxEventBus as a
 * TracksItem. The service is created lazily from RetrofitService.api and shared by all calls.
 */
package com.jalsalin.tv.media

import android.graphics.Bitmap
import android.support.v4.media.MediaMetadataCompat
import com.jalsalin.tv.HOST_NAME_COUNTRY_CODE
import com.jalsalin.tv.R
import com.jalsalin.tv.app
import com.jalsalin.tv.isPremiumAccount
import com.jalsalin.tv.metadata.ContentType
import com.jalsalin.tv.models.MediaItem
import com.jalsalin.tv.networking.RetrofitService
import com.jalsalin.tv.networking.interfaces.MainRetrofitService
import com.jalsalin.tv.networking.models.StartStreamModel
import com.jalsalin.tv.networking.models.StreamResponse
import com.jalsalin.tv.networking.models.StreamsBodyModel
import com.jalsalin.tv.networking.models.TracksItem
import com.jalsalin.tv.networking.models.stream.LiveRadioStreamResponse
import com.jalsalin.tv.repositories.PodcastRepository
import com.jalsalin.tv.utils.Constants
import com.jalsalin.tv.utils.IHeartPrefs
import com.jalsalin.tv.utils.LiveRadioUriBuilder
import com.jalsalin.tv.utils.NowPlayingAlbumArt
import com.jalsalin.tv.utils.RxEventBus
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import timber.log.Timber

object MediaPreparer {
    /**
     * Created on first use and then reused by every request this object makes.
     */
    private val service: MainRetrofitService by lazy {
        val retrofit = RetrofitService.api
        retrofit.create(MainRetrofitService::class.java)
    }

    /**
     * Returns a cold Single, so nothing runs until it is subscribed. startTime goes unchanged into
     * each StreamsBodyModel; the LIVE paths don't use it. Favorites, playlist and default errors
     * become an empty MediaStreamResponse. Errors from getStation, the podcast details or the
     * live-station request have no onErrorReturn here, so they reach the subscriber.
     */
    fun loadStreams(mediaItem: MediaItem, startTime: String = "0"): Single<MediaStreamResponse> = Single
            .defer {
                // defer makes the thumbnail lookup happen at subscription time rather than when
                // loadStreams is called.
                Single.just(NowPlayingAlbumArt.getThumbnail(mediaItem))
            }
            .flatMap {
                val imageBmp = it.bitmap
                // A live item with a non-empty audioStream needs no network call; one without it
                // falls through to the LIVE branch below and asks the server.
                if(mediaItem.type == ContentType.LIVE && !mediaItem.audioStream.isNullOrEmpty()){
                    Single.just(fromLiveStream(mediaItem, imageBmp))
                } else {
                    val stationType = getStationType(mediaItem)
                    // Numeric ids go into idsList: id "123" gives idsList [123] and an empty
                    // stationId. A non-numeric id leaves idsList empty and becomes the stationId
                    // instead.
                    val idsList = arrayListOf<Int>()
                    var stationId: String = ""

                    try {
                        idsList.add(mediaItem.id.toInt())
                    } catch (e: NumberFormatException) {
                        stationId = mediaItem.id
                        // Playlists are keyed by owner and collection, so owner "u1" and
                        // collection "c9" give stationId "u1::c9".
                        if(mediaItem.type == ContentType.PLAYLIST) {
                            stationId = mediaItem.playlistOwnerId + "::" + mediaItem.collectionId
                        }
                    }

                    when(mediaItem.type) {
                        ContentType.ARTIST -> return@flatMap loadArtistStreams(mediaItem, idsList, startTime, stationType, imageBmp)
                        ContentType.PODCAST -> return@flatMap loadPodcastStreams(mediaItem, startTime, imageBmp)
                        ContentType.LIVE -> return@flatMap loadLiveStreams(mediaItem, imageBmp)
                        ContentType.FAVORITES -> {
                            val body = StreamsBodyModel(idsList, HOST_NAME_COUNTRY_CODE, startTime, stationId, stationType, null)
                            // Favorites and the default branch send the same body shape, and they
                            // pass the raw item id to loadStream as the MediaState key.
                            return@flatMap loadStream(mediaItem.id, mediaItem, body, imageBmp)
                        }
                        ContentType.PLAYLIST -> {
                            // The playlist's own track ids replace whatever idsList held from the
                            // id parse.
                            return@flatMap service.getCollectionFromId(ownerId = mediaItem.playlistOwnerId, collectionId = mediaItem.collectionId)
                                    .flatMap {
                                        idsList.clear()
                                        it.tracks.forEach {
                                            // A track with a null trackId is sent as 0.
                                            idsList.add(it.trackId ?: 0)
                                        }
                                        // Only send track items if user is not premium
                                        if (!isPremiumAccount()) {
                                            // A copy of the ids is sent because idsList is cleared
                                            // right after, and the same list goes into the request
                                            // body.
                                            RxEventBus.getInstance()
                                                    .sendData(TracksItem(ArrayList<Int>().apply { addAll(idsList) }))
                                            // If we dont have a premium account... we wont actually send ids.
                                            idsList.clear()
                                        }
                                        val body = StreamsBodyModel(idsList, HOST_NAME_COUNTRY_CODE, startTime, stationId, stationType, null)
                                        // Unlike the other branches, the MediaState key is the
                                        // derived stationId, either owner::collection or the raw
                                        // non-numeric id.
                                        loadStream(stationId, mediaItem, body, imageBmp)
                                    }.onErrorReturn {
                                        Timber.e(it, "Error getting strem for playlist")
                                        // Catches failures of getCollectionFromId; loadStream
                                        // already turns its own errors into an empty response.
                                        MediaStreamResponse(emptyList(), null)
                                    }
                        }
                        else -> {
                            val body = StreamsBodyModel(idsList, HOST_NAME_COUNTRY_CODE, startTime, stationId, stationType, null)
                            return@flatMap loadStream(mediaItem.id, mediaItem, body, imageBmp)
                        }
                    }
                }
            }

    /**
     * stationId is used only as the MediaState key; the request content comes entirely from body.
     */
    private fun loadStream(
            stationId: String,
            mediaItem: MediaItem,
            body: StreamsBodyModel,
            imageBmp: Bitmap?): Single<MediaStreamResponse> = service
            .getPlaybackStream(body)
            .flatMap {
                // Stores the raw response in MediaState before mapping, so the state matches the
                // items returned.
                MediaState.updateState(it, stationId)
                val items = responseToMediaMetadatas(mediaItem, it, imageBmp)
                Single.just(MediaStreamResponse(items, it.skips))
            }.onErrorReturn {
                // Any request or mapping error yields an empty list with null skips.
                MediaStreamResponse(emptyList(), null)
            }

    /**
     * First resolves the artist to a station through getStation, then streams from the returned
     * station id rather than the artist id.
     */
    private fun loadArtistStreams(
            mediaItem: MediaItem,
            idsList: MutableList<Int>,
            startTime: String,
            stationType: String,
            imageBmp: Bitmap?
    ) = service.getStation(stationId = mediaItem.id,
            type = ContentType.ARTIST.value)
            .flatMap {
                // No ids are sent for artists; the station id and the start model drive the
                // stream.
                idsList.clear()
                // A non-empty songId starts playback from that song with SONG2START; otherwise the
                // start model is "0" with ARTIST2START.
                val body = if (mediaItem.songId != "") {
                    StreamsBodyModel(idsList, HOST_NAME_COUNTRY_CODE, startTime, it.id, stationType, StartStreamModel(mediaItem.songId, Constants.Api.SONG2START))
                } else {
                    StreamsBodyModel(idsList, HOST_NAME_COUNTRY_CODE, startTime, it.id, stationType, StartStreamModel("0", Constants.Api.ARTIST2START))
                }
                loadStream(it.id, mediaItem, body, imageBmp)
            }

    private fun loadPodcastStreams(
            mediaItem: MediaItem,
            startTime: String,
            imageBmp: Bitmap?
    ): Single<MediaStreamResponse> {
        // Fetches podcast details with the argument 20, then sends every returned episode id in
        // one playback request with an empty stationId. No error fallback is attached, so failures
        // fail the Single.
        return PodcastRepository()
                .getPodcastDetails(mediaItem.id, 20)
                .flatMap { podcastDetails ->
                    val data = podcastDetails.data
                    val idsList: ArrayList<Int> = arrayListOf()
                    data.forEach {
                        idsList.add(it.id)
                    }
                    val body = StreamsBodyModel(idsList, HOST_NAME_COUNTRY_CODE, startTime, "", ContentType.PODCAST.value, null)
                    service
                            .getPlaybackStream(body)
                            .flatMap {
                                // The podcast item's own id is the MediaState key.
                                MediaState.updateState(it, mediaItem.id)
                                val items = podcastToMediaMetadatas(mediaItem, it, imageBmp)
                                Single.just(MediaStreamResponse(items, it.skips))
                            }
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                }
    }

    /**
     * Fetches the station by the item id and builds a single metadata entry from the first hit; an
     * empty hits list throws, failing the Single.
     */
    private fun loadLiveStreams(
            mediaItem: MediaItem, imageBmp: Bitmap?
    ) = service
            .getLiveRadioStream(mediaItem.id)
            .map {

                if (it.hits.isEmpty())
                    throw Exception("Response hits is empty")

                val hit = it.hits.first()
                val streamUrl = hit.streams.stream
                // PLS playlists are resolved through PlsParser to a concrete URL before the entry
                // is built; other URLs go to liveStreamToMetadata.
                if (MediaType.getContentType(streamUrl) == MediaType.PLS) {
                    val streamUrlPls = PlsParser.loadPlsStream(streamUrl)
                    // If the parser returns null, this logs and returns an empty response instead
                    // of failing.
                    streamUrlPls?.toString()?.let { url ->
                        MediaStreamResponse(listOf(MediaMetadataCreator.create(
                                mediaId = mediaItem.id,
                                playlistOwnerId = mediaItem.playlistOwnerId,
                                collectionId = mediaItem.collectionId,
                                audioStream = LiveRadioUriBuilder(url, title = mediaItem.title ?: "", id = mediaItem.id).build().toString(),
                                mediaType = mediaItem.contentType,
                                title = mediaItem.title,
                                description = mediaItem.description,
                                reportPayload = null,
                                songTitle = hit.name,
                                artistName = mediaItem.description,
                                imagePath = hit.logo,
                                mediaStationId = mediaItem.userStationId,
                                seedSongId = mediaItem.songId,
                                albumArtBitmap = imageBmp,
                                isOwnedAndOperated = mediaItem.isOwnedAndOperated,
                                backupImgUrl = mediaItem.backupImgUrl
                        )), null)
                    } ?: run {
                        Timber.d("Error getting PLS stream")
                        MediaStreamResponse(emptyList(), null)
                    }
                } else {
                    MediaStreamResponse(liveStreamToMetadata(mediaItem, it, imageBmp), null)
                }
            }

    /**
     * Maps content type to the station type string sent in the request body. PODCAST and PLAYLIST
     * share the collection type, and ARTIST, FAVORITES, TRACK and UNKNOWN all send "RADIO".
     */
    private fun getStationType(mediaItem: MediaItem) = when (mediaItem.type) {
        ContentType.LIVE -> "LIVE"
        ContentType.ARTIST -> "RADIO"
        ContentType.PODCAST -> Constants.Api.STATION_TYPE_COLLECTION
        ContentType.PLAYLIST -> Constants.Api.STATION_TYPE_COLLECTION
        ContentType.FAVORITES -> "RADIO"
        ContentType.TRACK, ContentType.UNKNOWN -> "RADIO"
    }

    private fun fromLiveStream(mediaItem: MediaItem, imageBmp: Bitmap?): MediaStreamResponse {
        // A stream that already contains the external UUID from IHeartPrefs is used as is; others
        // are rebuilt through LiveRadioUriBuilder with the title and id. The non-null assertion
        // relies on loadStreams having checked audioStream first.
        val streamUri = if (mediaItem.audioStream!!.contains(IHeartPrefs().externalUUID())) {
            mediaItem.audioStream
        } else {
            LiveRadioUriBuilder(
                    stream = mediaItem.audioStream,
                    title = mediaItem.title ?: "",
                    id = mediaItem.id
            ).build()
                    .toString()
        }
        // No server data is fetched here, so the song title is blank and the artist slot shows the
        // localized live label.
        val items = listOf(MediaMetadataCreator.create(
                mediaId = mediaItem.id,
                playlistOwnerId = mediaItem.playlistOwnerId,
                collectionId = mediaItem.collectionId,
                audioStream = streamUri,
                mediaType = mediaItem.contentType,
                title = mediaItem.title,
                description = mediaItem.description,
                reportPayload = null,
                songTitle = "",
                artistName = app.getString(R.string.live),
                imagePath = mediaItem.backupImgUrl,
                mediaStationId = mediaItem.userStationId,
                seedSongId = mediaItem.songId,
                albumArtBitmap = imageBmp,
                isOwnedAndOperated = mediaItem.isOwnedAndOperated,
                backupImgUrl = mediaItem.backupImgUrl))
        return MediaStreamResponse(items, null)
    }

    // map our objects to media items
    private fun responseToMediaMetadatas(
            mediaItem: MediaItem,
            response: StreamResponse,
            imageBmp: Bitmap?
    ): List<MediaMetadataCompat> {
        // Builds one entry per stream item in server order, and collects each item's content id
        // for the playlist event below.
        val all = arrayListOf<MediaMetadataCompat>()
        val idsList = arrayListOf<Int>()

        response.items.forEach {
            idsList.add(it.content.id)

            // Each entry's seedSongId is that item's content id, and its image falls back to the
            // item's backup image when the content has none.
            all.add(
                MediaMetadataCreator.create(
                    mediaId = mediaItem.id,
                    playlistOwnerId = mediaItem.playlistOwnerId,
                    collectionId = mediaItem.collectionId,
                    audioStream = it.streamUrl,
                    mediaType = mediaItem.contentType,
                    title = mediaItem.title,
                    description = mediaItem.description,
                    reportPayload = it.reportPayload,
                    songTitle = it.content.title,
                    artistName = it.content.artistName,
                    imagePath = it.content.imagePath ?: mediaItem.backupImgUrl,
                    mediaStationId = mediaItem.userStationId,
                    seedSongId = it.content.id.toString(),
                    albumArtBitmap = imageBmp,
                    isOwnedAndOperated = mediaItem.isOwnedAndOperated,
                    backupImgUrl = mediaItem.backupImgUrl
                )
            )
        }

        // Premium playlists publish their track ids here, after the server reply; non-premium ones
        // already sent them before the request and sent empty ids.
        if (isPremiumAccount() && mediaItem.type == ContentType.PLAYLIST) {
            RxEventBus.getInstance().sendData(TracksItem(idsList))
        }
        return all
    }

    private fun podcastToMediaMetadatas(
            mediaItem: MediaItem,
            response: StreamResponse,
            imageBmp: Bitmap?
    ): List<MediaMetadataCompat> {
        // Mirrors responseToMediaMetadatas, with differences: the artist slot shows the podcast
        // description, seedSongId stays the item's songId, the episode id goes into cuId, and
        // isOwnedAndOperated is always false.
        val all = arrayListOf<MediaMetadataCompat>()
        response.items.forEach {
            all.add(
                MediaMetadataCreator.create(
                    mediaId = mediaItem.id,
                    playlistOwnerId = mediaItem.playlistOwnerId,
                    collectionId = mediaItem.collectionId,
                    audioStream = it.streamUrl,
                    mediaType = mediaItem.contentType,
                    title = mediaItem.title,
                    description = mediaItem.description,
                    reportPayload = it.reportPayload,
                    songTitle = it.content.title,
                    artistName = mediaItem.description,
                    imagePath = it.content.imagePath?: mediaItem.backupImgUrl,
                    mediaStationId = mediaItem.userStationId,
                    seedSongId = mediaItem.songId,
                    albumArtBitmap = imageBmp,
                    isOwnedAndOperated = false,
                    backupImgUrl = mediaItem.backupImgUrl,
                    cuId = it.content.id.toString()
                )
            )
        }
        return all
    }

    private fun liveStreamToMetadata(
            mediaItem: MediaItem,
            response: LiveRadioStreamResponse,
            imageBmp: Bitmap?
    ): List<MediaMetadataCompat> {
        val size = response.hits.size
        if (size < 0) {
            return emptyList()
        }

        // The entry takes its stream, song title and logo from the first hit only, and wraps the
        // stream with the item's title and id.
        val hit = response.hits.first()

        return listOf(MediaMetadataCreator.create(
            mediaId = mediaItem.id,
            playlistOwnerId = mediaItem.playlistOwnerId,
            collectionId = mediaItem.collectionId,
            audioStream =  LiveRadioUriBuilder(hit.streams.stream, title = mediaItem.title ?: "", id = mediaItem.id).build().toString(),
            mediaType = mediaItem.contentType,
            title = mediaItem.title,
            description = mediaItem.description,
            reportPayload = null,
            songTitle = hit.name,
            artistName = mediaItem.description,
            imagePath = hit.logo,
            mediaStationId = mediaItem.userStationId,
            seedSongId = mediaItem.songId,
            albumArtBitmap = imageBmp,
            isOwnedAndOperated = mediaItem.isOwnedAndOperated,
            backupImgUrl = mediaItem.backupImgUrl
        ))
    }
}
