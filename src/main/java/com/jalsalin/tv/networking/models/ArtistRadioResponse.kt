package com.jalsalin.tv.networking.models

/**
 * Data model representing an artist radio response.
 *
 */
data class ArtistRadioResponse(val recs: List<ArtistRadioRec>)
