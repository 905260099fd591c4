/*
 * Shows one playlist track per card in a Leanback row and styles the card by focus and by which
 * track is playing. The owner sets playingTrack and then rebinds the cards. Each bind fills in the
 * texts, picks a pause or play icon by comparing the item with playingTrack, and loads cover art
 * from a URL built from the song id and country code. playingView holds the card bound to the
 * playing track and is cleared when that card is unbound.
 */
package com.jalsalin.tv.fragments.playlists

import androidx.leanback.widget.Presenter
import androidx.core.content.ContextCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import com.jalsalin.tv.R
import com.jalsalin.tv.COUNTRY_CODE
import com.jalsalin.tv.isPremiumAccount
import com.jalsalin.tv.metadata.ContentType
import com.jalsalin.tv.models.PlaylistItem
import com.jalsalin.tv.utils.gone
import com.jalsalin.tv.utils.show
import com.jalsalin.tv.utils.ImageLoader

class PlaylistItemPresenter : Presenter() {
    /**
     * Card last bound to the item equal to playingTrack; it is reset to null when that card is
     * unbound.
     */
    var playingView: View? = null
    /**
     * Track to mark with the pause icon, compared by equals on PlaylistItem; changing it has no
     * visible effect until the cards are rebound.
     */
    var playingTrack: PlaylistItem? = null

    override fun onCreateViewHolder(parent: ViewGroup): ViewHolder {
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.content_details_item, parent, false)

        view.findViewById<ProgressBar>(R.id.progressBar).gone()
        view.findViewById<TextView>(R.id.playlistDetailsArtist).show()
        // The lock icon is made visible only for non-premium accounts; the focus listener below
        // swaps its image but never its visibility, so premium cards keep the layout's default
        // visibility.
        if (!isPremiumAccount()) {
            view.findViewById<ImageView>(R.id.detailsItemLockIcon).show()
        }
        // The listener captures this inflated view and parent's context, so the styling follows
        // the view through every later rebind.
        view.onFocusChangeListener = object : View.OnFocusChangeListener {
            override fun onFocusChange(v: View, hasFocus: Boolean) {
                when(hasFocus) {
                    true -> {
                        // On focus the gradient is hidden, the play icon appears, and the lock
                        // icon and all three texts turn black.
                        view.findViewById<View>(R.id.detailsButtonGradient).gone()
                        view.findViewById<ImageView>(R.id.detailsPlayIcon).show()
                        view.findViewById<ImageView>(R.id.detailsItemLockIcon).setImageResource(R.drawable.ic_lock_black)
                        view.findViewById<TextView>(R.id.contentTitle).setTextColor(ContextCompat.getColor(parent.context,  R.color.black))
                        view.findViewById<TextView>(R.id.contentDetails).setTextColor(ContextCompat.getColor(parent.context, R.color.black))
                        view.findViewById<TextView>(R.id.playlistDetailsArtist).setTextColor(ContextCompat.getColor(parent.context, R.color.black))
                    }
                    else -> {
                        // On losing focus the styling is reversed: gradient shown, play icon
                        // hidden, white lock and the unfocused text colour.
                        view.findViewById<View>(R.id.detailsButtonGradient).show()
                        view.findViewById<ImageView>(R.id.detailsPlayIcon).gone()
                        view.findViewById<ImageView>(R.id.detailsItemLockIcon).setImageResource(R.drawable.ic_lock_white)
                        view.findViewById<TextView>(R.id.contentTitle).setTextColor(ContextCompat.getColor(parent.context,  R.color.details_page_unfocused_text_color))
                        view.findViewById<TextView>(R.id.contentDetails).setTextColor(ContextCompat.getColor(parent.context, R.color.details_page_unfocused_text_color))
                        view.findViewById<TextView>(R.id.playlistDetailsArtist).setTextColor(ContextCompat.getColor(parent.context, R.color.details_page_unfocused_text_color))
                    }
                }
            }
        }

        return ViewHolder(view)
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, item: Any) {
        // If the holder has no view nothing is bound, and an item that is not a PlaylistItem is
        // skipped silently.
        val view = viewHolder.view ?: return
        (item as? PlaylistItem)?.let {
            // Binding the playing track records its card, so the highlighted view follows the card
            // as rows are recycled.
            if (playingTrack == it) {
                playingView = viewHolder.view
            }
            view.findViewById<TextView>(R.id.contentTitle).text = it.songTitle
            view.findViewById<TextView>(R.id.contentDetails).text = it.albumName
            view.findViewById<TextView>(R.id.playlistDetailsArtist).text = it.artistName
            setPlayerDrawable(view, it)
            // The locale suffix is the upper-cased country code, for example "us" gives "en-US".
            val imageUrl = String.format("http://img.example/v3/catalog/%1\$s/%2\$s?stay=1&ops=gravity(\"%3\$s\")&locale=en-%4\$s",
                    ContentType.TRACK.value,
                    it.songId,
                    "center",
                    COUNTRY_CODE.toUpperCase()
            )
            ImageLoader.load(view.context, imageUrl, view.findViewById(R.id.contentItemImage))
        }
    }

    override fun onUnbindViewHolder(viewHolder: ViewHolder?) {
        // Compared by identity, so only the exact card stored in playingView clears it.
        if (viewHolder?.view === playingView) {
            //When unbinding viewHolder upon scroll  reset highlighted view var
            playingView = null
        }
    }

    /**
     * Pause icon for the playing track and play icon for all others; a null playingTrack gives
     * every card the play icon.
     */
    private fun setPlayerDrawable(view: View, track: PlaylistItem) {
        if (track == playingTrack) {
            view.findViewById<ImageView>(R.id.detailsPlayIcon).setImageResource(R.drawable.pause_button)
        } else {
            view.findViewById<ImageView>(R.id.detailsPlayIcon).setImageResource(R.drawable.play_button)
        }
    }
}
