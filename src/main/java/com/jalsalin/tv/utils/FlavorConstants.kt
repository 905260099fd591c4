/*
 * Holds a recommendation limit, exposed to Java as a static field.
 */
package com.jalsalin.tv.utils

object FlavorConstants {
    @JvmField
    val MAX_RECOMMENDATIONS = 4
}
