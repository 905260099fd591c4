/*
 * Maps a trim-memory level number to the name of the matching ComponentCallbacks2 constant by
 * reflection.
 */
package com.jalsalin.tv

import android.content.ComponentCallbacks2

class TrimMemoryLevelName(private val application: IHeartApplication,
                          private val level: Int) {

    // Looks up the name of the ComponentCallbacks2 TRIM_MEMORY_* constant matching the level
    operator fun invoke(): String {
        ComponentCallbacks2::class.java.declaredFields?.forEach { field ->
            if (!field.isAccessible) {
                field.isAccessible = true
            }
            val fieldName = field.name
            if (fieldName.startsWith("TRIM_MEMORY_")) {
                // Interface constants are static, so get(null) reads them. The first field whose
                // value equals level wins, and levels with no match fall through to the fixed
                // unknown name.
                val value = field.get(null) as? Int
                if (value != null && value == level) {
                    return field.name
                }
            }
        }
        return "TRIM_MEMORY_UNKNNOWN"
    }

}
