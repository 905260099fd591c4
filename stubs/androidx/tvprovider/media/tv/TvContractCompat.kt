// Stand-in for androidx.tvprovider's TvContractCompat, which Maven Central does not serve: the
// members the app uses, taken from the platform android.media.tv.TvContract.
package androidx.tvprovider.media.tv

import android.content.Context
import android.media.tv.TvContract
import android.net.Uri

object TvContractCompat {
    const val EXTRA_CHANNEL_ID = TvContract.EXTRA_CHANNEL_ID

    /**
     * No API-level check here, unlike androidx, which calls this only on API 26 and up and
     * otherwise does nothing.
     */
    fun requestChannelBrowsable(context: Context, channelId: Long) {
        TvContract.requestChannelBrowsable(context, channelId)
    }

    object PreviewPrograms {
        @JvmField
        val CONTENT_URI: Uri = TvContract.PreviewPrograms.CONTENT_URI
        const val ASPECT_RATIO_1_1 = TvContract.PreviewPrograms.ASPECT_RATIO_1_1
        const val TYPE_PLAYLIST = TvContract.PreviewPrograms.TYPE_PLAYLIST
        const val TYPE_ARTIST = TvContract.PreviewPrograms.TYPE_ARTIST
        const val TYPE_STATION = TvContract.PreviewPrograms.TYPE_STATION
        const val TYPE_TRACK = TvContract.PreviewPrograms.TYPE_TRACK
    }
}
