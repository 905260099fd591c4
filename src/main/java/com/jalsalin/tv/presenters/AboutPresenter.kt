package com.jalsalin.tv.presenters

import androidx.lifecycle.LifecycleObserver

/**
 * The about screen shows only static text, so its presenter has no lifecycle work.
 */
class AboutPresenter : LifecycleObserver
