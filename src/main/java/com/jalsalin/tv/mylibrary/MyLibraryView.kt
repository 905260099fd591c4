/*
 * Contract for the library screen: showing rows of items, plus the callbacks it inherits for
 * controller connection, back presses, key events, row updates and explore clicks.
 */
package com.jalsalin.tv.mylibrary

import com.jalsalin.tv.interfaces.ExploreItemClickListener
import com.jalsalin.tv.interfaces.KeyEventListener
import com.jalsalin.tv.interfaces.OnBackPressedListener
import com.jalsalin.tv.interfaces.RowUpdateNotifier
import com.jalsalin.tv.media.ControllerConnectedListener

interface MyLibraryView : ControllerConnectedListener, OnBackPressedListener, KeyEventListener, RowUpdateNotifier, ExploreItemClickListener {
    fun showLibrary(rows: List<MyLibraryRow>)
}
