package com.jalsalin.tv.networking.models.podcastDetails

import com.jalsalin.tv.networking.models.PodcastDataModel

/**
 * An episode has the same shape as a recently played podcast entry.
 */
typealias PodcastDetailsData = PodcastDataModel
