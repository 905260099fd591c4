/*
 * Renders each podcast episode as a card in a Leanback row, filling in title, date, progress bar,
 * artwork and a play or pause icon on bind. The presenter holds the episode marked as playing and
 * the one view currently bound to it. onBindViewHolder records that view, onUnbindViewHolder drops
 * it when it is released, and updateProgress writes live playback values into whichever view is
 * held. Callers set playingPodcast and then rebind items so the pause icon moves to the right
 * card.
 */
package com.jalsalin.tv.fragments.podcasts

import androidx.leanback.widget.Presenter
import androidx.core.content.ContextCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.jalsalin.tv.COUNTRY_CODE
import com.jalsalin.tv.R
import com.jalsalin.tv.media.AudioProgress
import com.jalsalin.tv.metadata.ContentType
import com.jalsalin.tv.models.PodcastEpisode
import com.jalsalin.tv.utils.Helpers
import com.jalsalin.tv.utils.ImageLoader
import com.jalsalin.tv.utils.gone
import com.jalsalin.tv.utils.show
import kotlinx.android.synthetic.main.content_details_item.view.*

class PodcastItemPresenter : Presenter() {

    // Card view bound to playingPodcast, or null when that episode has no bound view;
    // updateProgress writes only here.
    var playingView: View? = null

    // Compared by equality during bind, so changing it has no visible effect until items are bound
    // again.
    var playingPodcast: PodcastEpisode? = null

    override fun onCreateViewHolder(parent: ViewGroup): Presenter.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.content_details_item, parent, false)
        // Focus switches the card between a highlighted state (gradient hidden, play icon shown,
        // black text) and the default state; the listener is set once per inflated view and keeps
        // working when the view is rebound.
        view.onFocusChangeListener = object : View.OnFocusChangeListener {
            override fun onFocusChange(v: View?, hasFocus: Boolean) {
                if (hasFocus) {
                    view.detailsButtonGradient.gone()
                    view.detailsPlayIcon.show()
                    view.contentTitle.setTextColor(ContextCompat.getColor(parent.context, R.color.black))
                    view.contentDetails.setTextColor(ContextCompat.getColor(parent.context, R.color.black))
                } else {
                    view.detailsButtonGradient.show()
                    view.detailsPlayIcon.gone()
                    view.contentTitle.setTextColor(ContextCompat.getColor(parent.context, R.color.details_page_unfocused_text_color))
                    view.contentDetails.setTextColor(ContextCompat.getColor(parent.context, R.color.details_page_unfocused_text_color))
                }
            }
        }
        return Presenter.ViewHolder(view)
    }

    override fun onBindViewHolder(viewHolder: Presenter.ViewHolder, item: Any) {
        viewHolder.view?.run {
            (item as? PodcastEpisode)?.let { podcast ->
                if (playingPodcast == podcast) {
                    // Remembered so later progress events reach the card that shows the playing
                    // episode.
                    playingView = viewHolder.view
                }

                contentTitle.text = podcast.data.title
                contentDetails.text = Helpers.getPodcastDateTime(context, podcast.data)
                // Stored duration and secondsPlayed fill the bar until updateProgress overwrites
                // them with live values on the playing card.
                progressBar.max = podcast.duration
                progressBar.progress = podcast.secondsPlayed

                setPlayerDrawable(this, podcast)

                (String.format("http://images.media-catalog.example/v3/catalog/%1\$s/%2\$s?stay=1&ops=gravity(\"%3\$s\")&locale=en-%4\$s",
                        ContentType.PODCAST.value,
                        podcast.data.podcastId,
                        "center",
                        COUNTRY_CODE.toUpperCase())).let {
                    // The artwork URL is built from the podcast content type, the podcast id, a
                    // centered gravity option and a locale made from the upper-cased COUNTRY_CODE.
                    ImageLoader.load(context, it, contentItemImage)
                }
            }
        }
    }

    override fun onUnbindViewHolder(viewHolder: Presenter.ViewHolder?) {
        // Clears the reference only when the released view is the tracked one, so progress updates
        // stop landing on a recycled card.
        if (viewHolder?.view == playingView) {
            playingView = null
        }
    }

    // Does nothing when no playing card is bound; duration and position are truncated to Int.
    fun updateProgress(progress: AudioProgress) {
        playingView?.progressBar?.max = progress.duration.toInt()
        playingView?.progressBar?.progress = progress.position.toInt()
    }

    // Pause icon for the playing episode, play icon for every other episode.
    private fun setPlayerDrawable(view: View, podcast: PodcastEpisode) {
        if (podcast == playingPodcast) {
            view.detailsPlayIcon.setImageResource(R.drawable.pause_button)
        } else {
            view.detailsPlayIcon.setImageResource(R.drawable.play_button)
        }
    }
}
