/*
 * Shows one podcast's episode list and details and drives playback through the host activity's
 * media controller. onCreate reads the podcast id, title and episode id from the arguments built
 * by newInstance, and onViewCreated asks the presenter to load episodes and title, attaches the
 * child list fragment and loads the logo. When the presenter calls showPodcasts, the episodes are
 * cached in podcasts, forwarded to the list fragment, and startAutoPlay picks a starting episode
 * and queues it with every later one. The click and selection callbacks toggle play or pause or
 * refresh the text panes, and each play or pause updates the list fragment's highlighted episode.
 */
package com.jalsalin.tv.fragments.podcasts

import androidx.lifecycle.LifecycleObserver
import android.graphics.Bitmap
import android.os.Bundle
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.jalsalin.tv.COUNTRY_CODE
import com.jalsalin.tv.R
import com.jalsalin.tv.activities.ContentDetailsActivity
import com.jalsalin.tv.fragments.BaseFragment
import com.jalsalin.tv.media.MediaMetadataCreator
import com.jalsalin.tv.media.MediaPlaybackService
import com.jalsalin.tv.media.MediaState
import com.jalsalin.tv.metadata.ContentType
import com.jalsalin.tv.models.PodcastEpisode
import com.jalsalin.tv.networking.models.podcastDetails.PodcastDetailsData
import com.jalsalin.tv.playback.IHeartPlayer
import com.jalsalin.tv.presenters.PodcastDetailsPresenter
import com.jalsalin.tv.presenters.interfaces.PodcastDetailView
import com.jalsalin.tv.reporting.ReportingItem
import com.jalsalin.tv.utils.Constants
import com.jalsalin.tv.utils.Helpers
import com.jalsalin.tv.utils.ImageLoader
import com.jalsalin.tv.utils.toBitmap
import com.jalsalin.tv.utils.toHtml

import timber.log.Timber

/**
 * Implements PodcastDetailView so the presenter can push loaded episodes and the title back, and
 * returns that presenter from getPresenter as a LifecycleObserver.
 */
class PodcastDetailsFragment : BaseFragment(), PodcastDetailView {

    private lateinit var podcastId: String
    private lateinit var podcastTitle: String
    /**
     * May be an empty string, which startAutoPlay treats as having no preferred episode.
     */
    private lateinit var podcastEpisodeId: String

    private val presenterDetails by lazy { PodcastDetailsPresenter(this) }

    /**
     * Copy of the last list given to showPodcasts; startAutoPlay searches it and slices the play
     * queue from it, so it must be filled before auto play runs.
     */
    private val podcasts: MutableList<PodcastEpisode> = mutableListOf()

    /**
     * the podcasts fragment
     */
    private val podcastsFragment by lazy { PodcastListFragment() }

    /**
     * Casts the host activity on every access, so it throws when the fragment is detached or the
     * activity does not implement IHeartPlayer.
     */
    private val iHeartPlayer: IHeartPlayer
        get() = activity as IHeartPlayer

    override fun getFragmentTag(): String {
        return TAG
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // All three arguments are required; a missing key throws IllegalStateException during
        // creation, while an empty string is accepted.
        podcastId = arguments?.getString(ARG_PODCAST_ID)
            ?: throw IllegalStateException("Podcast ID not passed to fragment")
        podcastTitle = arguments?.getString(ARG_PODCAST_TITLE)
            ?: throw IllegalStateException("Podcast title not passed to fragment")
        podcastEpisodeId = arguments?.getString(ARG_PODCAST_EPISODE_ID)
            ?: throw IllegalStateException("Podcast Episode ID not passed to fragment")
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.podcast_details_page, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Results come back through showPodcasts and setPodcastTitle; showPodcasts forwards
        // episodes to podcastsFragment, which is added just below.
        presenterDetails.loadPodcasts(podcastId)
        presenterDetails.loadPodcastTitle(podcastId, podcastEpisodeId, podcastTitle)


        // commit only schedules the transaction, so the child's views may not exist yet when it is
        // first used.
        childFragmentManager.beginTransaction()
            .add(R.id.podcastListFragment, podcastsFragment)
            .commit()

        // Only the literal "center" and the country code vary in the query besides the content
        // type and ID.
        val logoUrl = String.format("http://images.example/v3/catalog/%1\$s/%2\$s?stay=1&ops=gravity(\"%3\$s\")&locale=en-%4\$s",
            ContentType.PODCAST.value, podcastId, "center", COUNTRY_CODE.toUpperCase())
        // This same ImageView is the source of getPodcastThumbnail, so queued media metadata
        // carries whatever image it holds when play runs.
        ImageLoader.load(requireContext(), logoUrl, this.view!!.findViewById<ImageView>(R.id.podcastDetailsImage))

    }

    override fun getPresenter(): LifecycleObserver = presenterDetails

    override fun showPodcasts(data: List<PodcastEpisode>) {
        // Ignores results delivered while the fragment is not attached, since the body touches
        // views, the activity and the child fragment.
        if (isAdded) {
            podcasts.clear()
            podcasts.addAll(data)
            podcastsFragment.showPodcasts(data)

            // verticalGridView is nullable, so focus is only requested once the child's grid
            // exists.
            podcastsFragment.verticalGridView?.requestFocus()

            // Shows the first episode's details by default; an empty list leaves the previous text
            // in place.
            if (podcasts.isNotEmpty()) {
                displayPodcastDetails(podcasts[0].data)
            }

            // Runs on every delivery; with an empty list it finds nothing to play.
            startAutoPlay()
        }
    }

    override fun onStartedPlaying(podcast: PodcastEpisode) {
        podcastsFragment.setCurrentPlayingPodcast(podcast)
    }

    override fun onPodcastSelected(podcast: PodcastEpisode) {
        Timber.d("Podcast selected: ${podcast.data.title}")
        displayPodcastDetails(podcast.data)
    }

    override fun onPodcastClick(podcast: PodcastEpisode) {
        Timber.d("Podcast clicked: ${podcast.data.title}")
        // A click toggles: pause when this episode's stream is the controller's current media and
        // it is playing, otherwise report a station change (only when hosted by
        // ContentDetailsActivity) and play it alone.
        if (isPodcastPlaying(podcast)) {
            pause(podcast)
        } else {
            (activity as? ContentDetailsActivity)?.apply {
                report(ReportingItem(Constants.Reporting.STATION_CHANGE))
            }
            play(podcast)
        }
    }

    override fun play(episode: PodcastEpisode) {
        play(listOf(episode))
    }

    /**
     * Does nothing when the activity has no media controller. If any episode in the list is
     * already the player's current item, it only resumes playback and keeps the existing queue;
     * otherwise it rebuilds the queue from the list in order.
     */
    override fun play(episodes: List<PodcastEpisode>) {
        if (episodes.isEmpty()) {
            Timber.w("Cannot play an empty list of episodes")
            return
        }

        val controller = MediaControllerCompat.getMediaController(requireActivity())
        if (controller != null) {
            val currentPlayingItem = iHeartPlayer.currentPlayingItem
            if (currentPlayingItem != null) {
                for (episode in episodes) {
                    // Ids are compared as strings, and the whole list is checked: for [A, B, C]
                    // with B current, B is highlighted and resumed.
                    if (episode.data.id.toString() == currentPlayingItem.podcastEpisodeId) {
                        Timber.d("The episode ${episode.data.title} is the current playing item")

                        podcastsFragment.setCurrentPlayingPodcast(episode)

                        controller.transportControls?.play()
                        return
                    }
                }
            }

            // Remove the current queue items if there are any
            val currentService = MediaPlaybackService.service
            // The service's own queue and the controller's queue are both emptied before new items
            // are added, so the new queue holds only these episodes.
            currentService?.clearQueue()
            val queueItems = controller.queue
            if (queueItems != null) {
                for (queueItem in queueItems) {
                    controller.removeQueueItem(queueItem.description)
                }
            }

            for (episode in episodes) {
                // Each queue item is named by the episode's formatted date and time, with the
                // series title and logo thumbnail attached.
                val name = Helpers.getPodcastDateTime(requireContext(), episode.data)
                controller.addQueueItem(
                    MediaMetadataCreator.from(
                        episode, podcastId, name, podcastTitle, getPodcastThumbnail()
                    ).description
                )
            }

            val episode = episodes[0]

            // The first episode in the list is the one that starts and becomes the current station
            // id.
            MediaState.currentStationId = episode.data.id.toString()

            podcastsFragment.setCurrentPlayingPodcast(episode)

            controller.transportControls.play()
            // secondsPlayed is converted to milliseconds for seekTo, for example 90 seconds
            // becomes 90000; the seek is issued right after play.
            if (episode.secondsPlayed > 0) {
                // Resume at the episode played time
                controller.transportControls.seekTo(episode.secondsPlayed.toLong() * 1000)
            }
        }
    }

    override fun pause(podcast: PodcastEpisode) {
        val controller = MediaControllerCompat.getMediaController(requireActivity())
        controller.transportControls.pause()

        // Passing null clears the playing highlight in the list.
        podcastsFragment.setCurrentPlayingPodcast(null)
    }

    override fun displayPodcastDetails(podcast: PodcastDetailsData) {
        // Uses view!!, so it must only be called while the fragment's view exists.
        view!!.findViewById<TextView>(R.id.podcastDetailsEpisode).text = podcast.title
        view!!.findViewById<TextView>(R.id.podcastDetailsDescription).text = podcast.description.toHtml()
    }

    /**
     * The stored title is used for later queue items; the view update is skipped when no view
     * exists, but the field still changes.
     */
    override fun setPodcastTitle(title: String) {
        this.podcastTitle = title
        view?.findViewById<TextView>(R.id.podcastDetailsTitle)?.text = title
    }

    override fun showError() {}

    /**
     * Matches by comparing the media URI in the controller's metadata with the episode's stream
     * URL, and requires STATE_PLAYING; a paused or buffering match counts as not playing, so a
     * click resumes it through play.
     */
    private fun isPodcastPlaying(podcast: PodcastEpisode): Boolean {
        val controller = MediaControllerCompat.getMediaController(requireActivity())
        val metadata = controller.metadata
        if (metadata != null) {
            val mediaUri = metadata.bundle?.getString(
                MediaMetadataCompat.METADATA_KEY_MEDIA_URI
            )
            if (mediaUri != null) {
                if (mediaUri == podcast.streamUrl) {
                    val playbackState = controller.playbackState
                    if (playbackState != null && playbackState.state == PlaybackStateCompat.STATE_PLAYING) {
                        return true
                    }
                }
            }
        }
        return false
    }

    private fun startAutoPlay() {
        val controller = MediaControllerCompat.getMediaController(requireActivity())
        val playbackState = controller?.playbackState?.state

        // Auto play is skipped when something is paused or playing and that item is one of this
        // podcast's episodes; it is only highlighted.
        if (playbackState == PlaybackStateCompat.STATE_PAUSED ||
            playbackState == PlaybackStateCompat.STATE_PLAYING) {

            val currentPlayingItem = iHeartPlayer.currentPlayingItem
            if (currentPlayingItem != null) {
                for (episode in podcasts) {
                    if (episode.data.id.toString() == currentPlayingItem.podcastEpisodeId) {
                        Timber.d("Skipping auto play. We are currently playing this podcast.")

                        podcastsFragment.setCurrentPlayingPodcast(episode)

                        return
                    }
                }
            }
        }

        // Episode to start playback from
        var episodeToPlayFrom: PodcastEpisode? = null

        // Without a break the last episode with a matching id wins if ids repeat.
        if (!podcastEpisodeId.isEmpty()) {
            for (episode in podcasts) {
                val id = episode.data.id.toString()
                if (id == podcastEpisodeId) {
                    // We found a match
                    episodeToPlayFrom = episode
                }
            }
        }

        if (episodeToPlayFrom == null) {
            // Start at the most recent episode played in this series
            for (episode in podcasts.reversed()) {
                if (episode.secondsPlayed > 0) {
                    episodeToPlayFrom = episode
                }
            }
        }

        if (episodeToPlayFrom == null && podcasts.isNotEmpty()) {
            episodeToPlayFrom = podcasts[0]
        }

        episodeToPlayFrom?.let {
            // Queues from the chosen episode to the end of the list, so index 1 of four episodes
            // queues three; indexOf uses the first equal element.
            play(podcasts.subList(podcasts.indexOf(it), podcasts.size))
        }
    }

    private fun getPodcastThumbnail(): Bitmap? {
        val imageView = view!!.findViewById<ImageView>(R.id.podcastDetailsImage)
        // Converts whatever drawable the logo view holds at the moment; called once per queued
        // episode.
        return imageView.drawable.toBitmap()
    }

    companion object {
        private const val TAG = "PodcastDetailsFragment"

        // These are the parameters we expect to recieve when this fragment is created
        private const val ARG_PODCAST_ID = "podcast_id"

        private const val ARG_PODCAST_TITLE = "podcast_title"

        private const val ARG_PODCAST_EPISODE_ID = "podcast_episode_id"
        /**
         * Create a new instance of this fragment to display the details of the specified podcast
         *
         * @return A new instance of fragment PodcastDetailsFragment.
         */
        fun newInstance(podcastId: String,
                        podcastTitle: String,
                        podcastEpisodeId: String
        ): PodcastDetailsFragment {
            // Pass an empty episode id when no particular episode should be preferred for auto
            // play.
            val f = PodcastDetailsFragment()
            val args = Bundle()
            args.putString(ARG_PODCAST_ID, podcastId)
            args.putString(ARG_PODCAST_TITLE, podcastTitle)
            args.putString(ARG_PODCAST_EPISODE_ID, podcastEpisodeId)
            f.arguments = args
            return f
        }
    }


}
