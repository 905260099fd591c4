package com.jalsalin.tv.utils

import android.os.Handler
import com.jalsalin.tv.repositories.TritonRepository
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import okhttp3.ResponseBody
import retrofit2.Response
import timber.log.Timber
import java.util.concurrent.TimeUnit

object TritonAnalytics {
    private val handler: Handler by lazy { Handler() }
    private val repo = TritonRepository()
    private var guid: String? = null
    private var sid: Int? = null
    private val pingDisposable = CompositeDisposable()

    private val resetGuid = Runnable {
        guid = null
    }

    fun start(sid: Int) {
        // A different or first sid discards the old GUID and pings, so a GUID is only reused for
        // the same sid.
        if (this.sid == null || this.sid != sid) {
            stopNow()
        }
        this.sid = sid
        handler.removeCallbacks(resetGuid)
        if (guid != null) {
            Timber.d("Using old GUID for triton. 3 minutes has not elapsed.")
            pingTriton(guid!!)
            return
        }
        // Kept with the pings, so a stop before the answer also drops the answer and its pings.
        pingDisposable.add(repo.callNewListener(sid)
            .subscribe({ response ->
                if (updateGuid(response)) {
                    guid?.apply { pingTriton(guid!!) }
                } else {
                    Timber.d("Error getting GUID from triton analytics")
                    guid = null
                }
            }, { throwable ->
                Timber.e(throwable, "Error calling Triton new listener")
            }))
    }

    fun stop() {
        pingDisposable.clear()
        // Keep the GUID for a while so that a quick restart can reuse it
        handler.postDelayed(resetGuid, Constants.TritonConfig.LISTENING_SESSION_RESTART)
    }

    fun stopNow() {
        handler.removeCallbacks(resetGuid)
        pingDisposable.clear()
        guid = null
    }

    private fun pingTriton(guid: String) {
        // Only the ping being armed is kept; the finished ones before it are dropped.
        pingDisposable.clear()
        pingDisposable.add(
            repo.ping(guid)
                // Delivered on the main thread, as start and stop run, so guid is only used there.
                .delay(1, TimeUnit.MINUTES, AndroidSchedulers.mainThread())
                .subscribe({ response ->
                    updateGuid(response)
                    // Re-arms the next ping only if the response kept a GUID, so pings repeat
                    // about once a minute until a failure or stop clears it.
                    this.guid?.apply { pingTriton(this) }
                }, { throwable ->
                    Timber.e(throwable, "Error pinging triton analytics with guid $guid")
                })
        )
    }

    private fun updateGuid(response: Response<ResponseBody>): Boolean {
        if (response.isSuccessful) {
            val body = response.body()
            body?.apply {
                val payload = string()
                payload?.apply {
                    // The payload must split into exactly two comma-separated tokens; the second
                    // becomes the GUID, e.g. "x,abc" gives "abc", while "abc" or "a,b,c" fails.
                    val tokens = split(",")
                    if (tokens.size == 2) {
                        guid = tokens[1]
                        Timber.d("GUID: $guid")
                        return true
                    }
                }
            }
        }
        // Any failed or malformed response clears the GUID, which also ends the ping loop because
        // the chain only continues while a GUID is set.
        guid = null
        return false
    }
}
