/*
 * Combines the row-update, controller-connection, explore-click and key-event callbacks with two
 * outcomes: a loaded list of content rows, or an error signal that carries no details.
 */
package com.jalsalin.tv.presenters.interfaces

import com.jalsalin.tv.interfaces.ExploreItemClickListener
import com.jalsalin.tv.interfaces.KeyEventListener
import com.jalsalin.tv.interfaces.RowUpdateNotifier
import com.jalsalin.tv.media.ControllerConnectedListener
import com.jalsalin.tv.models.ContentRow

interface HomeView : RowUpdateNotifier, ControllerConnectedListener, ExploreItemClickListener, KeyEventListener {

    fun showError()

    fun onDataLoaded(dataLists: List<ContentRow>)

}
