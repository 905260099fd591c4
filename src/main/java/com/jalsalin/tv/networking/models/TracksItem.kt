/*
 * Plain class, not a data class, wrapping integer track ids, so two instances are equal only when
 * they are the same object.
 */
package com.jalsalin.tv.networking.models

class TracksItem(

    val trackIds: List<Int>
)
