/*
 * Lets an object be asked to refresh its content rows.
 */
package com.jalsalin.tv.interfaces

interface RowUpdateNotifier {
    fun updateContentRows()
}
