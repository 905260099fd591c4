/*
 * Allows a skip only while both hourly and daily allowances remain above zero.
 */
package com.jalsalin.tv.media

object SkipManager {
    fun canSkip() = MediaState.hourSkipsRemaining > 0 && MediaState.daySkipsRemaining > 0
}
