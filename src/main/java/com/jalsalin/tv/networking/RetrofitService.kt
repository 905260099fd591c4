package com.jalsalin.tv.networking

import com.jalsalin.tv.BuildConfig
import com.jalsalin.tv.app
import com.jalsalin.tv.gson
import com.jalsalin.tv.utils.Constants
import com.jalsalin.tv.utils.LoginHelper
import java.io.File
import okhttp3.Cache
import okhttp3.HttpUrl
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Retrofit instances over one OkHttp client that refreshes the session on a 401 and keeps
 * responses to requests carrying the SHOULD-CACHE header for CACHE_TIME_IN_SECONDS.
 */
object RetrofitService {
    /**
     * Services created from [api] are built against a placeholder host, and each of their requests
     * is sent to the scheme, host and port of the apiUrl current at that moment.
     */
    var apiUrl: String = LoginHelper.constructApiUrl(null)

    /**
     * The ".invalid" name never resolves, so a request that misses the rewrite fails instead of
     * going elsewhere.
     */
    private const val API_HOST = "api.invalid"
    private const val CACHE_SIZE_BYTES = 10L * 1024 * 1024

    /**
     * Lazy, so app.cacheDir is read only when the first client is built.
     */
    private val cache by lazy { Cache(File(app.cacheDir, "http"), CACHE_SIZE_BYTES) }

    val okHttpClient: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .authenticator(AuthorizationInterceptor())
            .cache(cache)
            .addNetworkInterceptor { chain ->
                val response = chain.proceed(chain.request())
                if (chain.request().header(Constants.Api.SHOULD_CACHE_RESPONSE) == null) {
                    response
                } else {
                    response.newBuilder()
                        .removeHeader("Pragma")
                        .header("Cache-Control", "public, max-age=${Constants.Api.CACHE_TIME_IN_SECONDS}")
                        .build()
                }
            }
            .build()
    }

    val api: Retrofit by lazy {
        // newBuilder shares this client's cache, authenticator and network interceptor.
        build("https://$API_HOST", okHttpClient.newBuilder().addInterceptor { chain ->
            val request = chain.request()
            // Requests to any other host, such as absolute URLs, pass through unchanged.
            if (request.url().host() != API_HOST) {
                chain.proceed(request)
            } else {
                val base = HttpUrl.get(apiUrl)
                val url = request.url().newBuilder().scheme(base.scheme()).host(base.host()).port(base.port())
                chain.proceed(request.newBuilder().url(url.build()).build())
            }
        }.build())
    }

    val globalApi: Retrofit by lazy { build(BuildConfig.GLOBAL_API_ENDPOINT, okHttpClient) }

    val tritonApi: Retrofit by lazy { build(Constants.TritonConfig.BASE_URL, okHttpClient) }

    fun clearCache() {
        cache.evictAll()
    }

    private fun build(baseUrl: String, client: OkHttpClient): Retrofit = Retrofit.Builder()
        .baseUrl(baseUrl)
        .client(client)
        .addConverterFactory(GsonConverterFactory.create(gson))
        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        .build()
}
