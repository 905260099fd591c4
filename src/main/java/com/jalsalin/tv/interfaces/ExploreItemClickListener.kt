/*
 * Receives the explore item that was clicked.
 */
package com.jalsalin.tv.interfaces

import com.jalsalin.tv.models.ExploreItem

interface ExploreItemClickListener {
    fun onExploreItemClicked(item: ExploreItem)
}
