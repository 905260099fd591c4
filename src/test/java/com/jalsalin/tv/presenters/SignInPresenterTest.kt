/*
 * Checks that asking SignInPresenter.getStatus about the code "NOCODE" gives the view exactly one
 * call, showError, and nothing else. The view is a JDK dynamic proxy that records the name of each
 * method called on it and returns null.
 */
package com.jalsalin.tv.presenters

import com.jalsalin.tv.AppHost
import com.jalsalin.tv.presenters.interfaces.SignInView
import com.jalsalin.tv.utils.IHeartPrefs
import java.lang.reflect.Proxy
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SignInPresenterTest {

    @Test
    fun aStatusCheckTheServerRefusesEndsThePollingWithAnError() {
        val calls = mutableListOf<String>()
        // The handler returns null for every method. That works for methods returning Unit or an
        // object, but a method with a primitive return type would throw a NullPointerException
        // when the proxy unboxes the null.
        val view = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(SignInView::class.java)) { _, method, _ ->
            calls.add(method.name)
            null
        } as SignInView
        AppHost.backend
        SignInPresenter(view, IHeartPrefs()).getStatus("NOCODE")
        AppHost.waitFor("the error") { calls.isNotEmpty() }
        AppHost.settle(1000)
        // Comparing with a one-element list fails if the view received anything besides that
        // single showError, such as a second showError from polling that kept going after the
        // first error.
        assertEquals(listOf("showError"), calls)
    }
}
