package com.jalsalin.tv.fragments.home

import com.jalsalin.tv.R
import com.jalsalin.tv.models.MediaItem

/**
 * Shared across the home screen; reading it before the first assignment throws
 * UninitializedPropertyAccessException.
 */
lateinit var CURRENT_ITEM: MediaItem
private val SELECTED_BACKGROUND_RES_ID = R.drawable.carousel_selected_background
private val UNSELECTED_BACKGROUND_RES_ID = R.drawable.carousel_unselected_background
