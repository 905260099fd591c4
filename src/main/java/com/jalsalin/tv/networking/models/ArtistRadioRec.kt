package com.jalsalin.tv.networking.models

import com.jalsalin.tv.COUNTRY_CODE
import com.jalsalin.tv.metadata.ContentType

/**
 * Data model representing an artist radio object.
 *
 */
data class ArtistRadioRec(val rank: Int,
                          val seedArtists: List<Int>,
                          val stationId: Int,
                          val stationName: String) {

    /**
     * Get the serialized URL for the image for an artist radio object.
     */
    val imageUrl get() =
            String.format(
                    "http://i.iheart.com/v3/catalog/%1\$s/%2\$s?stay=1&ops=gravity(\"%3\$s\")&locale=en-%4\$s",
                    ContentType.ARTIST.value, stationId, "center",
                    COUNTRY_CODE.toUpperCase())
}
