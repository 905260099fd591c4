/*
 * Holds an optional bitmap for album art, which may be null.
 */
package com.jalsalin.tv.models

import android.graphics.Bitmap

class AlbumArt(val bitmap: Bitmap?)
