/*
 * Wraps a subscription id, with equality and hashing based only on that id, so two wrappers with
 * null ids are equal.
 */
package com.jalsalin.tv.billing

class Subscription(val id: String?) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        return (other as? Subscription)?.id == id
    }

    override fun hashCode(): Int {
        return id?.hashCode() ?: 0
    }
}
