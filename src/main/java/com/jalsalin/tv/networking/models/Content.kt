/*
 * Holds plain data for one playable content item, with its podcast link, playback progress and
 * image.
 */
package com.jalsalin.tv.networking.models

/**
 * Several fields are typed Any, so their value shape is not fixed by this model.
 */
data class Content (
	val id : Int,
	val title : String,
	val duration : Int,
	val artistId : Any,
	val artistName : String?,
	val albumId : Any,
	val albumName : Any,
	val lyricsId : Any,
	val playbackRights : Any,
	val version : Any,
	val podcastId : Int,
	val description : String,
	val startDate : Long,
	val secondsPlayed : Int,
	val imagePath : String?
)
