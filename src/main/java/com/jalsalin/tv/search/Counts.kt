/*
 * Gson model of result counts per category. Every parameter defaults to 0, so Kotlin also
 * generates a no-argument constructor for Gson, and any count missing from the JSON stays 0.
 */
package com.jalsalin.tv.search

import com.google.gson.annotations.SerializedName

data class Counts(

	@SerializedName("tracks")
	val tracks: Int = 0,

	@SerializedName("keywords")
	val keywords: Int = 0,

	@SerializedName("artists")
	val artists: Int = 0,

	@SerializedName("albums")
	val albums: Int = 0,

	@SerializedName("stations")
	val stations: Int = 0,

	@SerializedName("featuredStations")
	val featuredStations: Int = 0,

	@SerializedName("talkShows")
	val talkShows: Int = 0,

	@SerializedName("talkThemes")
	val talkThemes: Int = 0,

	@SerializedName("playlists")
	val playlists: Int = 0,

	@SerializedName("podcasts")
	val podcasts: Int = 0
)
