/*
 * Fetches a playlist with the shared OkHttp client and returns the first http or https address in
 * its text as a Uri.
 */
package com.jalsalin.tv.media

import android.net.Uri
import androidx.annotation.WorkerThread
import com.jalsalin.tv.networking.RetrofitService
import java.io.IOException
import java.util.regex.Pattern
import okhttp3.Request

object PlsParser {
    /**
     * Since the dot stops at a line break, a match runs from the scheme to the end of that line.
     */
    private val PATTERN = Pattern.compile("https?:.*")

    @Throws(IOException::class)
    @WorkerThread
    fun loadPlsStream(url: String): Uri? {
        val request = Request.Builder().url(url).build()

        val response = RetrofitService.okHttpClient.newCall(request).execute()
        return response.body()?.string()?.let { parse(it) }
    }

    @Throws(IOException::class)
    private fun parse(playlist: String): Uri {
        val matcher = PATTERN.matcher(playlist)
        if (!matcher.find()) {
            throw IOException("Response did not contain a URL")
        }
        return Uri.parse(playlist.substring(matcher.start(), matcher.end()))
    }
}
