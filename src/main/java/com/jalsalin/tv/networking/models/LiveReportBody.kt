/*
 * Carries optional profile and session ids for a live report body.
 */
package com.jalsalin.tv.networking.models

data class LiveReportBody(
        val profileId: String?,
        val sessionId: String?)
