/*
 * Holds one index; as a plain class it compares by identity, not by index.
 */
package com.jalsalin.tv.networking.models

class PlaylistSkipItem(val index: Int)
