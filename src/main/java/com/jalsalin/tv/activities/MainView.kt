/*
 * Combines the playback, error, controller connection, content details, metadata, account change,
 * explore click and fullscreen callbacks into one contract, so a single screen object can serve as
 * every one of these listeners.
 */
package com.jalsalin.tv.activities

import com.jalsalin.tv.interfaces.AccountChangedListener
import com.jalsalin.tv.interfaces.ContentDetailsLauncher
import com.jalsalin.tv.interfaces.ErrorHandler
import com.jalsalin.tv.interfaces.ExploreItemClickListener
import com.jalsalin.tv.interfaces.FullscreenViewer
import com.jalsalin.tv.media.ControllerConnectedListener
import com.jalsalin.tv.media.PlaybackInfoListener
import com.jalsalin.tv.metadata.MetadataUpdateListener

interface MainView : PlaybackInfoListener, ErrorHandler, ControllerConnectedListener, ContentDetailsLauncher,
    MetadataUpdateListener, AccountChangedListener, ExploreItemClickListener, FullscreenViewer
