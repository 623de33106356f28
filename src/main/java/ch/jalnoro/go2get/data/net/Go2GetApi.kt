package ch.jalnoro.go2get.data.net

import ch.jalnoro.go2get.data.net.dto.ItemsRequest
import ch.jalnoro.go2get.data.net.dto.ItemsResponse
import ch.jalnoro.go2get.data.net.dto.LoginRequest
import ch.jalnoro.go2get.data.net.dto.LoginResponse
import ch.jalnoro.go2get.data.net.dto.StoresResponse
import ch.jalnoro.go2get.data.net.dto.SyncResponse
import ch.jalnoro.go2get.data.net.dto.VersionResponse
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * The backend's REST calls. Every call but [login] needs the bearer token, which
 * [AuthInterceptor] adds; a missing or stale token gives HTTP 401.
 */
interface Go2GetApi {
    /** HTTP 401 for a wrong username or password, 429 after repeated failures. */
    @POST("api/login")
    suspend fun login(@Body request: LoginRequest): LoginResponse

    /** Invalidates the token sent in [authorization] ("Bearer <token>"). */
    @POST("api/logout")
    suspend fun logout(@Header("Authorization") authorization: String)

    /** Upserts the items by id; returns the new revision. */
    @POST("api/items")
    suspend fun postItems(@Body request: ItemsRequest): ItemsResponse

    /** Lists, items and catalog entries changed after revision [since], and the current revision. */
    @GET("api/sync")
    suspend fun sync(@Query("since") since: Long): SyncResponse

    /** Stores within [radiusMeters] of the position, nearest first. */
    @GET("api/stores")
    suspend fun storesNear(
        @Query("lat") lat: Double,
        @Query("lon") lon: Double,
        @Query("radius") radiusMeters: Int,
    ): StoresResponse

    /** Stores whose name contains [query]. */
    @GET("api/places")
    suspend fun searchPlaces(@Query("q") query: String): StoresResponse

    /** The latest released app version. */
    @GET("api/version")
    suspend fun latestVersion(): VersionResponse
}
