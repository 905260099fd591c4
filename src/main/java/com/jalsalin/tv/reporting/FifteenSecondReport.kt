/*
 * Holds one shared deadline: start sets it fifteen units past startTime for an id, update checks
 * each progress value against it, and the callback runs once before clear disarms it.
 */
package com.jalsalin.tv.reporting

import timber.log.Timber

object FifteenSecondReport {

    private var timeUntilReport: Int? = null
    private var playingId: String? = null
    private var doReport: (() -> Unit)? = null

    fun start(id: String, startTime: Int, doReport: () -> Unit) {

        // A repeated id is ignored, and clear keeps playingId, so a cleared id cannot be rearmed.
        if (playingId == id) {
            return
        }

        playingId = id
        timeUntilReport = startTime + 15

        Timber.d("fifteen: Starting fresh timer. Reporting at $timeUntilReport seconds")
        this.doReport = doReport
    }

    fun clear() {
        timeUntilReport = null
        doReport = null
    }

    fun update(progress: Int) {
        if (timeUntilReport == null) {
            return
        }

        if (progress >= timeUntilReport!!) {
            doReport?.let {
                Timber.d("fifteen: Sending report")
                it.invoke()
                clear()
            }
        }
    }

    fun hasStarted(): Boolean {
        return timeUntilReport != null
    }
}
