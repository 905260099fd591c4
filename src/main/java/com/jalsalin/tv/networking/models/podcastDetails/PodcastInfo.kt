package com.jalsalin.tv.networking.models.podcastDetails

import com.jalsalin.tv.networking.models.trending.Podcast

/**
 * A single podcast's details have the same shape as a trending podcast.
 */
typealias PodcastInfo = Podcast
