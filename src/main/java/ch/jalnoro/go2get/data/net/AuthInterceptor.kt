/*
 * Reads the token again on every request, so signing in or out takes effect without rebuilding the
 * client.
 */
package ch.jalnoro.go2get.data.net

import okhttp3.Interceptor
import okhttp3.Response

/**
 * Adds `Authorization: Bearer <token>` to requests for the backend [host] while a token is
 * stored; requests to other hosts never see the token.
 */
class AuthInterceptor(private val tokenStore: TokenStore, private val host: String) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val token = tokenStore.token
        if (token == null || request.url.host != host) return chain.proceed(request)
        // header() replaces any Authorization value the request already had.
        return chain.proceed(request.newBuilder().header("Authorization", "Bearer $token").build())
    }
}
