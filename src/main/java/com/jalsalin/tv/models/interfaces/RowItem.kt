/*
 * Declares a contract requiring each implementer to expose a string identifier.
 */
package com.jalsalin.tv.models.interfaces

interface RowItem {
    val id: String
}
