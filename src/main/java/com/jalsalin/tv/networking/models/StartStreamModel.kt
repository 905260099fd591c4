/*
 * Pairs a required contentId with a required reason string, and neither one may be null.
 */
package com.jalsalin.tv.networking.models

data class StartStreamModel(
    val contentId: String,
    val reason: String
)
