/*
 * Percent-encodes query text using Android's Uri.encode, through a class instance.
 */
package com.jalsalin.tv.utils

import android.net.Uri

class UrlEncoder() {
    fun encode(query: String): String {
        return Uri.encode(query)
    }
}
