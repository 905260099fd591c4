/*
 * Gson model pairing a result id with its format string.
 */
package com.jalsalin.tv.search

import com.google.gson.annotations.SerializedName

data class BestMatch(

	@SerializedName("id")
	val id: Int,

	@SerializedName("format")
	val format: String
)
