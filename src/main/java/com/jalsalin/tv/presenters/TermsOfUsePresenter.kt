/*
 * Loads the terms-of-use text from a settings repository each time the observed lifecycle resumes,
 * and passes either the text or an error message to the view. Every subscription goes into one
 * composite disposable that is cleared on destroy, so both steps run only while the presenter is
 * registered as a lifecycle observer.
 */
package com.jalsalin.tv.presenters

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent

import com.jalsalin.tv.presenters.interfaces.TermsViewInterface
import com.jalsalin.tv.repositories.SettingsRepository

import io.reactivex.SingleObserver
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

class TermsOfUsePresenter(private val termsViewInterface: TermsViewInterface) : LifecycleObserver {

    private val compositeDisposable = CompositeDisposable()

    private val settingsRepository = SettingsRepository()

    /**
     * This runs on every resume, so returning to the screen starts a new load each time.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun loadTermsOfUse() {
        settingsRepository.loadTermsOfUse()
                .subscribe(object : SingleObserver<String> {
                    override fun onSuccess(terms: String) {
                        termsViewInterface.loadTermsText(terms)
                    }

                    override fun onSubscribe(d: Disposable) {
                        compositeDisposable.add(d)
                    }

                    override fun onError(e: Throwable) {
                        // A null exception message falls back to a fixed text, so the view always
                        // receives a non-null string.
                        termsViewInterface.onError(e.message ?: "There was an error")
                    }
                })
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        // Clearing disposes of any pending load, so no callback reaches the view after destroy.
        compositeDisposable.clear()
    }
}
