/*
 * Holds app-wide feature switches in a singleton, each defaulting to true, so every feature shows
 * until flags are synced. sync copies all eleven values from a FeatureFlagsModel, and reset sets
 * all eleven back to true. Because the setters are private, these two methods are the only
 * writers.
 */
package com.jalsalin.tv.utils

import com.jalsalin.tv.networking.models.FeatureFlagsModel

object FeatureFlag {

    var customRadio = true
        private set
    var artistRadio = true
        private set
    var playlistRadio = true
        private set
    var forYou = true
        private set
    var liveRadio = true
        private set
    var podcasts = true
        private set
    var extrasNav = true
        private set
    var subscription = true
        private set
    var liveRadioCountryNav = true
        private set
    var ondemand = true
        private set
    var perfectFor = true
        private set

    fun sync(flags: FeatureFlagsModel) {
        artistRadio = flags.artistRadio
        playlistRadio = flags.playlistRadio
        customRadio = flags.customRadio
        extrasNav = flags.extrasNav
        forYou = flags.forYou
        liveRadio = flags.liveRadio
        liveRadioCountryNav = flags.liveRadioCountryNav
        ondemand = flags.ondemand
        perfectFor = flags.perfectFor
        podcasts = flags.podcasts
        subscription = flags.subscription
    }

    /**
     * Restores the same defaults as the declarations, so afterwards the object behaves as if sync
     * had never been called.
     */
    fun reset() {
        customRadio = true
        artistRadio = true
        playlistRadio = true
        extrasNav = true
        forYou = true
        liveRadio = true
        liveRadioCountryNav = true
        ondemand = true
        perfectFor = true
        podcasts = true
        subscription = true
    }
}
