package com.jalsalin.tv.search

/**
 * No field of a talk show result is read, so none is declared.
 */
class TalkShow
