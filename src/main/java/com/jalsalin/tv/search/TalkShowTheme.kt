package com.jalsalin.tv.search

/**
 * No field of a talk theme result is read, so none is declared.
 */
class TalkShowTheme
