/*
 * Each time the observed lifecycle resumes, this presenter asks the settings repository for the
 * privacy policy text and passes it, or an error message, to the policy view. Every subscription
 * is kept in one composite, which is cleared when the lifecycle is destroyed.
 */
package com.jalsalin.tv.presenters

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent

import com.jalsalin.tv.presenters.interfaces.PolicyViewInterface
import com.jalsalin.tv.repositories.SettingsRepository

import io.reactivex.SingleObserver
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

class PrivacyPolicyPresenter(private val policyViewInterface: PolicyViewInterface) : LifecycleObserver {
    private val settingsRepository = SettingsRepository()
    private val compositeDisposable = CompositeDisposable()

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun loadPrivacyPolicy(){
        settingsRepository.loadPrivacyPolicy()
                .subscribe(object : SingleObserver<String> {
                    override fun onSubscribe(d: Disposable) {
                        compositeDisposable.add(d)
                    }

                    override fun onSuccess(policy: String) {
                        policyViewInterface.loadPolicyText(policy)
                    }

                    override fun onError(e: Throwable) {
                        policyViewInterface.onError(e.message?: "There was an error")
                    }
                })
    }


    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy(){
        // Clearing disposes any load still pending, so no callback reaches the view after destroy.
        // Unlike dispose, clear leaves the composite usable for later adds.
        compositeDisposable.clear()
    }
}
