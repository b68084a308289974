/*
 * Each call to build makes a new OkHttp client and Retrofit instance, so every IAPIService it
 * returns has its own timeouts and, if asked for, its own cache. The base URL is read again on
 * each build. The auth interceptor sees every request, while the cache interceptor rewrites only
 * responses that come from the network.
 */
package com.melvelio.aravali.services.network

import com.melvelio.aravali.BuildConfig
import com.melvelio.aravali.KukuFMApplication
import com.melvelio.aravali.managers.sharedpreference.SharedPreferenceManager
import okhttp3.Cache
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import java.io.File
import java.util.concurrent.TimeUnit

/**
 * Builds the Retrofit client of IAPIService. The server is BuildConfig.BASE_URL unless the system
 * property "aravali.base_url" names another one. Each request carries the signed-in user's
 * token, once FirebaseAuthUserManager has stored one.
 */
object APIService {
    const val BASE_URL_PROPERTY = "aravali.base_url"
    /**
     * 10 × 1024 × 1024 = 10,485,760 bytes of disk cache.
     */
    private const val CACHE_SIZE = 10L * 1024 * 1024
    private const val CACHE_MAX_AGE_SECONDS = 300

    /**
     * Retrofit needs a base URL ending in "/", so trailing slashes are cut and exactly one is
     * added back: a value ending in "//" ends in a single "/".
     */
    val baseUrl: String
        get() = System.getProperty(BASE_URL_PROPERTY, BuildConfig.BASE_URL)!!.trimEnd('/') + "/"

    fun build(timeoutSeconds: Long = 60L, cache: Boolean = false): IAPIService {
        val client = OkHttpClient.Builder()
            .connectTimeout(timeoutSeconds, TimeUnit.SECONDS)
            .readTimeout(timeoutSeconds, TimeUnit.SECONDS)
            .writeTimeout(timeoutSeconds, TimeUnit.SECONDS)
            .addInterceptor { chain ->
                val request = chain.request().newBuilder()
                // The token is read at request time, so a token stored after build() still reaches
                // later requests. An empty token sends no header.
                val token = SharedPreferenceManager.getFirebaseAuthToken()
                if (token.isNotEmpty()) request.header("Authorization", "Bearer $token")
                chain.proceed(request.build())
            }
        if (cache) {
            client.cache(Cache(File(KukuFMApplication.getInstance().cacheDir, "api"), CACHE_SIZE))
                .addNetworkInterceptor { chain ->
                    val response = chain.proceed(chain.request())
                    if (chain.request().method() == "GET" && response.isSuccessful) {
                        response.newBuilder().removeHeader("Pragma")
                            .header("Cache-Control", "public, max-age=$CACHE_MAX_AGE_SECONDS").build()
                    } else response
                }
        }
        return Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(client.build())
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build()
            .create(IAPIService::class.java)
    }
}
