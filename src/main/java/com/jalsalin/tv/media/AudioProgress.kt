/*
 * Holds a playback progress value with its duration and position.
 */
package com.jalsalin.tv.media

class AudioProgress(val progress: Int, val duration : Long, val position : Long) {

}
