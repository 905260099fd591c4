package com.jalsalin.tv.interfaces

import java.util.Locale

/**
 * Interface which allows an object to provide the user's current [Locale]
 */
interface LocaleFetcher {

    /**
     * Returns the [Locale] of the user
     */
    val locale: Locale
}
