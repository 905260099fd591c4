/*
 * Shows the auto play switch from local preferences and keeps it in step with the user's profile.
 * On resume the stored value is shown, then the profile is read and its choice copied into the
 * preferences. A change is saved to the profile first and written locally only once that succeeds.
 * Every request is held in one CompositeDisposable that is cleared on destroy.
 */
package com.jalsalin.tv.presenters

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent

import com.jalsalin.tv.presenters.interfaces.ManageContentView
import com.jalsalin.tv.repositories.SettingsRepository
import com.jalsalin.tv.utils.IHeartPrefs

import io.reactivex.disposables.CompositeDisposable

/**
 * Keeps the auto play choice in the user's profile and in the local preferences that the main
 * screen reads on start.
 */
class ManageContentPresenter(private val view: ManageContentView, private val prefs: IHeartPrefs) : LifecycleObserver {

    private val settingsRepository = SettingsRepository()
    private val compositeDisposable = CompositeDisposable()

    /**
     * Shows the stored choice at once, then the profile's choice when it has one.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun loadAutoPlay() {
        showAutoPlay()
        compositeDisposable.add(settingsRepository.loadUserProfile().subscribe({ profile ->
            when (profile.preferences?.playOnStartUp) {
                SettingsRepository.ENABLED -> prefs.enableAutoPlay()
                SettingsRepository.DISABLED -> prefs.disableAutoPlay()
            }
            showAutoPlay()
        }, { view.showError(it.message ?: "There was an error") }))
    }

    fun enableAutoPlay() = saveAutoPlay(true)

    fun disableAutoPlay() = saveAutoPlay(false)

    private fun saveAutoPlay(enabled: Boolean) {
        // If saving fails, the preferences keep the old value and the switch is not redrawn; only
        // the error is shown.
        compositeDisposable.add(settingsRepository.setUserPreferences(enabled).subscribe({
            if (enabled) prefs.enableAutoPlay() else prefs.disableAutoPlay()
            showAutoPlay()
        }, { view.showError(it.message ?: "There was an error") }))
    }

    private fun showAutoPlay() {
        if (prefs.autoPlay()) view.setAutoPlayEnabled() else view.setAutoPlayDisabled()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        // Disposes pending requests, so no callback reaches a destroyed view.
        compositeDisposable.clear()
    }
}
