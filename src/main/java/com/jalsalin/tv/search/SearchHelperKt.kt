/*
 * Extension functions that turn each search result type into a MediaItem with a title, subtitle,
 * id and content type. The JVM class name is fixed as SearchHelperKt.
 */
@file:JvmName("SearchHelperKt")

package com.jalsalin.tv.search

import com.jalsalin.tv.metadata.ContentType

fun Artist.toMediaItem() = com.jalsalin.tv.models.MediaItem(
        this.name,
        "Artist", // Subtitle
        this.id.toString(), // Artist Id
        ContentType.ARTIST.value
)

/**
 * A track is typed as ARTIST and carries the artist id as its media id, with the track id kept as
 * the song id.
 */
fun Track.toMediaItem() = com.jalsalin.tv.models.MediaItem(
        this.title,
        this.artistName,
        this.artistId.toString(), // Artist Id
        ContentType.ARTIST.value
).setSongId(this.id.toString())

fun Station.toMediaItem() = com.jalsalin.tv.models.MediaItem(
        this.name, // Title
        this.description, // Subtitle
        this.id.toString(), // Station Id
        ContentType.LIVE.value // Media Type
)

/**
 * The playlist's string id serves as both the media id and the collection id, and its image URL
 * becomes the backup image.
 */
fun Playlists.toMediaItem() = com.jalsalin.tv.models.MediaItem(
        this.name,
        this.description,
        this.id,
        ContentType.PLAYLIST.value)
        .setBackupImgUrl(this.urls.image)
        .setCollectionId(this.id)
        .setPlaylistOwnerId(this.userId)

fun Podcast.toMediaItem() = com.jalsalin.tv.models.MediaItem(
        this.title,
        this.description, // Subtitle
        this.id.toString(), // Podcast Id
        ContentType.PODCAST.value
)
