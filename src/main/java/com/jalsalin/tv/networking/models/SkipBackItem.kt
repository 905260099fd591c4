/*
 * A plain class rather than a data class, so equality compares identity, not the flag.
 */
package com.jalsalin.tv.networking.models

class SkipBackItem (

    val shouldDisableButton: Boolean,

)
