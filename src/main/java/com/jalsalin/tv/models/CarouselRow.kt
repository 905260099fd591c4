/*
 * A content row of media items that uses 0 as its header resource.
 */
package com.jalsalin.tv.models

class CarouselRow(items: List<MediaItem>) : ContentRow(0, items)
