/*
 * This lifecycle observer has no members, so attaching it has no effect.
 */
package com.jalsalin.tv.presenters

import androidx.lifecycle.LifecycleObserver

class SettingsPresenter: LifecycleObserver{

}
