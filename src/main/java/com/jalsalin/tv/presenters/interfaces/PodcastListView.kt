/*
 * Receives the episodes to show and the episode currently playing, which may be null.
 */
package com.jalsalin.tv.presenters.interfaces

import com.jalsalin.tv.models.PodcastEpisode

interface PodcastListView {

    fun showPodcasts(podcasts: List<PodcastEpisode>)

    fun setCurrentPlayingPodcast(podcast: PodcastEpisode?)
}
