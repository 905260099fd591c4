/*
 * Holds the skips remaining for the hour and for the day as two non-null Ints.
 */
package com.jalsalin.tv.networking.models

data class Skips(
val hourSkipsRemaining : Int,
val daySkipsRemaining : Int)
