/*
 * Declares no fields or methods, so any meaning comes from its type alone.
 */
package com.jalsalin.tv.networking.models

class RefreshScreenEvent()
