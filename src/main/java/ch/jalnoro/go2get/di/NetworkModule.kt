/*
 * Sets up the HTTP stack. The token store feeds an auth interceptor on one OkHttp client, and
 * Retrofit builds Go2GetApi on that client with a kotlinx JSON converter. The interceptor host,
 * the Retrofit base and the WebSocket URL all read the same base URL getter. The update checker is
 * built on the same API instance.
 */
package ch.jalnoro.go2get.di

import android.content.Context

import ch.jalnoro.go2get.data.net.AuthInterceptor
import ch.jalnoro.go2get.data.net.EncryptedTokenStore
import ch.jalnoro.go2get.data.net.Go2GetApi
import ch.jalnoro.go2get.data.net.TokenStore
import ch.jalnoro.go2get.data.net.WsBaseUrl
import ch.jalnoro.go2get.update.UpdateChecker

import com.jakewharton.retrofit2.converter.kotlinx.serialization.asConverterFactory

import dagger.Module
import dagger.Provides
import dagger.hilt.android.qualifiers.ApplicationContext

import java.util.concurrent.TimeUnit

import javax.inject.Singleton

import kotlinx.serialization.json.Json

import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient

import retrofit2.Retrofit

@Module
object NetworkModule {
    /** Backend base URL; the system property `go2get.baseUrl` points the app at another backend. */
    private val baseUrl: String get() = System.getProperty("go2get.baseUrl", "https://backend.example")

    /**
     * One token store per process, shared by the auth interceptor and by anything else that
     * injects TokenStore.
     */
    @Provides
    @Singleton
    fun provideTokenStore(@ApplicationContext context: Context): TokenStore =
        EncryptedTokenStore(context)

    @Provides
    @Singleton
    fun provideJson(): Json = Json {
        // Response keys the models lack are skipped instead of failing decoding, and properties
        // still at their default values are written when encoding.
        ignoreUnknownKeys = true
        encodeDefaults = true
    }

    @Provides
    @Singleton
    fun provideOkHttp(tokenStore: TokenStore): OkHttpClient =
        OkHttpClient.Builder()
            .addInterceptor(AuthInterceptor(tokenStore, baseUrl.toHttpUrl().host))
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .pingInterval(30, TimeUnit.SECONDS)
            .build()

    @Provides
    @Singleton
    fun provideRetrofit(client: OkHttpClient, json: Json): Retrofit =
        Retrofit.Builder()
            .baseUrl(baseUrl.trimEnd('/') + "/")
            .client(client)
            .addConverterFactory(json.asConverterFactory("application/json".toMediaType()))
            .build()

    /**
     * Retrofit generates the implementation of the Go2GetApi interface. It is created once and
     * shared, including with the update checker.
     */
    @Provides
    @Singleton
    fun provideApi(retrofit: Retrofit): Go2GetApi = retrofit.create(Go2GetApi::class.java)

    /** Backend base URL for WebSocket connections. */
    @Provides
    @WsBaseUrl
    fun provideWsBaseUrl(): String = baseUrl

    @Provides
    @Singleton
    fun provideUpdateChecker(api: Go2GetApi): UpdateChecker =
        UpdateChecker(api, versionCode = 2)
}
