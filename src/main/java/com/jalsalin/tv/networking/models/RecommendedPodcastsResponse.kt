/*
 * Pairs a numbered, named group with the recommended podcasts it holds.
 */
package com.jalsalin.tv.networking.models

data class RecommendedPodcastsResponse(val id: Int, val name: String, val podcasts: List<RecommendedPodcast>)
