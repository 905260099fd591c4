/*
 * Records which arrow key last moved the carousel, left or right.
 */
package com.jalsalin.tv.fragments.home

enum class CarouselDirection {
    LEFT,
    RIGHT;
}
