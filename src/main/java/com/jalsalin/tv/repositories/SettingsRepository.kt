/*
 * Loads the privacy policy and terms of use as HTML strings, reads the user profile and saves the
 * autoplay preference through one lazily created Retrofit service. Every call subscribes on IO and
 * delivers on the main thread. The two document loaders turn failures into an empty string, but
 * profile loading and saving pass errors on to the subscriber.
 */
package com.jalsalin.tv.repositories

import com.jalsalin.tv.networking.RetrofitService
import com.jalsalin.tv.networking.interfaces.SettingsRetrofitService
import com.jalsalin.tv.networking.models.profile.Profile
import com.jalsalin.tv.utils.SettingsUrls
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class SettingsRepository {

    private val service by lazy {
        RetrofitService.api.create(SettingsRetrofitService::class.java)
    }

    fun loadPrivacyPolicy(): Single<String> {
        return service.getPrivacyPolicy(SettingsUrls.PRIVACY_POLICY.url())
            .map {
                // Only the first payload block is used and an empty block list gives ""; any error
                // from the request or this mapping is replaced by "" further down.
                val html = it.data.content.item.payload.blocks
                if (html.isNotEmpty()) {
                    html[0].html.replace(US_PRIVACY_TEXT_TO_REMOVE, "")
                } else {
                    ""
                }
            }
            .onErrorResumeNext { _: Throwable -> Single.just("") }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    fun loadTermsOfUse(): Single<String> {
        return service.getTermsOfUse(SettingsUrls.TERMS_OF_USE.url())
            .map {
                val html = it.data.content.item.payload.blocks
                if (html.isNotEmpty()) {
                    html[0].html.replace(US_TERMS_TEXT_TO_REMOVE, "")
                } else {
                    ""
                }
            }
            .onErrorResumeNext { _: Throwable -> Single.just("") }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    fun loadUserProfile(): Single<Profile> {
        return service.getProfileWithPreferences()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    fun setUserPreferences(enableAutoplay: Boolean): Single<Profile> {
        // true sends "1" and false sends "0" under the "play.on.startup" name, and the Single
        // emits the Profile that the service returns.
        return service.savePreferences(name = AUTO_PLAY_CONTENT_NAME, value = if (enableAutoplay) { ENABLED } else { DISABLED })
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    companion object {
        /**
         * The markup must match exactly: replace deletes every exact occurrence, but a page whose
         * Spanish-version link differs even slightly keeps it.
         */
        const val US_TERMS_TEXT_TO_REMOVE =
            "<a href=\"/content/terminos-de-uso-de-iheartmedia/\">Versi\u00f3n en Espa\u00f1ol</a></p>"
        const val US_PRIVACY_TEXT_TO_REMOVE =
            "<p><a href=\"/content/poltica-de-privacidad-y-cookies/\">Versi\u00f3n en Espa\u00f1ol</a></p>"
        const val AUTO_PLAY_CONTENT_NAME = "play.on.startup"
        const val ENABLED = "1"
        const val DISABLED = "0"
    }
}
