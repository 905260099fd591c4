/*
 * Callbacks for a podcast's episode list, its details and title, and an error state, along with
 * episode events such as play, pause, click, select and playback start. The two play overloads
 * separate playing one episode from playing a list of episodes.
 */
package com.jalsalin.tv.presenters.interfaces

import com.jalsalin.tv.models.PodcastEpisode
import com.jalsalin.tv.networking.models.podcastDetails.PodcastDetailsData

interface PodcastDetailView {

    fun showPodcasts(data: List<PodcastEpisode>)

    fun play(episode: PodcastEpisode)

    fun play(episodes: List<PodcastEpisode>)

    fun pause(podcast: PodcastEpisode)

    fun onPodcastClick(podcast: PodcastEpisode)

    fun onStartedPlaying(podcast: PodcastEpisode)

    fun onPodcastSelected(podcast: PodcastEpisode)

    fun showError()

    fun displayPodcastDetails(podcast: PodcastDetailsData)

    fun setPodcastTitle(title: String)

}
