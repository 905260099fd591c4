/*
 * Refreshes the login when a logged-in request comes back 401 or 403, then rebuilds that request
 * with the new ids. OkHttp hands authenticate the failed response. It blocks on a refresh, then
 * swaps the previous profile and session ids for the new ones, both in the URL and in any header
 * whose value equals an old id. A null return tells OkHttp not to retry, which happens when the
 * refresh yields nothing, the request already holds the new ids, or nothing was replaced.
 */
package com.jalsalin.tv.networking

import com.jalsalin.tv.isLoggedIn
import com.jalsalin.tv.repositories.LoginRepository
import com.jalsalin.tv.session
import okhttp3.Authenticator
import okhttp3.Request
import okhttp3.Response
import okhttp3.Route
import timber.log.Timber

class AuthorizationInterceptor : Authenticator {

    override fun authenticate(route: Route?, response: Response): Request? {
        //If the server returns a 401/403 lets refresh the session and try again
        if (isLoggedIn && (response.code() == 401 || response.code() == 403)) {
            Timber.e("Received error code 401 or 403")
            // Read before the refresh runs, so the ids being searched for are the ones the failing
            // request was built with.
            val oldSession = session
            val newRequest = response.request()
            val url = newRequest.url().uri().toString()

            // blockingGet waits for the refresh on OkHttp's calling thread; a null login gives up
            // rather than retrying.
            val login = LoginRepository().refresh()
                .blockingGet() ?: return null
            val sessionId = login.sessionId
            val profileId = login.profileId
            // If the request already carries the fresh ids, resending it would just fail the same
            // way again, so this stops a retry loop.
            val alreadySet = alreadySet(newRequest, sessionId, profileId)
            //if the id is already correct lets not retry
            if (alreadySet) return null
            val newRequestBuilder = newRequest.newBuilder()
            var hasChanged = false
            var newUrl = url
            //Change the Profile Id
            if (newUrl.contains(oldSession.profileId)) {
                Timber.d("Changing URL Profile Id")
                // replace swaps every occurrence: with old "123" and new "456",
                // ".../profiles/123/live" becomes ".../profiles/456/live".
                newUrl = newUrl.replace(oldSession.profileId, profileId)
                hasChanged = true
            }

            //Change the Session Id
            if (newUrl.contains(oldSession.sessionId)) {
                Timber.d("Changing URL Session Id")
                newUrl = newUrl.replace(oldSession.sessionId, sessionId)
                hasChanged = true
            }
            newRequestBuilder.url(newUrl)
            // Check for session Id and profile Id headers
            val headers = newRequest.headers()
            // Headers must match an old id exactly, unlike the substring match used on the URL.
            for (key in headers.names()) {
                val value = newRequest.header(key)
                if (value == oldSession.sessionId) {
                    newRequestBuilder.header(key, sessionId)
                    hasChanged = true
                }
                if (value == oldSession.profileId) {
                    newRequestBuilder.header(key, profileId)
                    hasChanged = true
                }
            }
            // Returning the builder only when something was replaced avoids resending an identical
            // request.
            return if (hasChanged) {
                newRequestBuilder.build()
            } else {
                null
            }

        }
        return null
    }

    private fun alreadySet(
        newRequest: Request,
        sessionId: String,
        profileId: String
    ): Boolean {
        val url = newRequest.url().uri().toString()
        // True only when each id appears either in the URL or as the exact value of its header.
        return (url.contains(profileId) || newRequest.header("X-IHR-Profile-ID") == profileId) &&
                (url.contains(sessionId) || newRequest.header("X-IHR-Session-ID") == sessionId)
    }


}
