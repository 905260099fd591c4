/*
 * Loads the main screen's content rows and carousel from a repository into observable live data,
 * and can log in first and then load. Every subscription goes into one composite, which is cleared
 * when the view model is destroyed.
 */
package com.jalsalin.tv.activities

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.jalsalin.tv.models.ContentRow
import com.jalsalin.tv.models.MediaItem
import com.jalsalin.tv.mylibrary.MyLibraryRepo
import com.jalsalin.tv.networking.models.login.LoginData
import com.jalsalin.tv.repositories.MainDataRepository
import com.jalsalin.tv.repositories.SuccessfulResult
import com.jalsalin.tv.utils.LoginHelper
import io.reactivex.disposables.CompositeDisposable
import timber.log.Timber

class MainViewModel : ViewModel() {
    val content by lazy { MutableLiveData<List<ContentRow>>() }
    val carousel by lazy { MutableLiveData<List<MediaItem>>() }
    private val loginHelper by lazy { LoginHelper() }
    private val disposable by lazy { CompositeDisposable() }

    override fun onCleared() {
        disposable.clear()
        super.onCleared()
    }

    /**
     * Each call starts a new load and returns the same content live data. A successful result also
     * publishes the library to the library repository's data, while any other result type changes
     * nothing.
     */
    fun loadContent(): MutableLiveData<List<ContentRow>> {
        disposable.add(
            MainDataRepository().loadData().subscribe({
                if (it is SuccessfulResult) {
                    content.value = it.content
                    carousel.value = it.carousel
                    MyLibraryRepo.data.value = it.library
                }
            }, {
                Timber.e(it, "Error loading data")
                // On error, both rows and carousel are set to null, so observers must treat null
                // as a failed load.
                content.value = null
                carousel.value = null
            })
        )
        return content
    }

    /**
     * By default, a successful login triggers a fresh content load whose subscription joins the
     * same composite.
     */
    fun login(
        onLoginSuccess: (LoginData) -> Unit = {
            loadContent()
        },
        onLoginFailed: () -> Unit
    ) {
        loginHelper.login(onLoginSuccess, onLoginFailed, disposable)
    }
}
