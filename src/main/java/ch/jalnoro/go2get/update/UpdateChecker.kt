package ch.jalnoro.go2get.update

import ch.jalnoro.go2get.data.net.Go2GetApi
import ch.jalnoro.go2get.data.net.dto.VersionResponse
import java.io.IOException
import retrofit2.HttpException

/** Asks the backend for the latest release and compares it with this build's [versionCode]. */
class UpdateChecker(private val api: Go2GetApi, private val versionCode: Int) {
    /** The latest release when it is newer than this build; null otherwise or when the check fails. */
    suspend fun check(): VersionResponse? = try {
        api.latestVersion().takeIf { it.versionCode > versionCode }
    } catch (_: IOException) {
        null
    } catch (_: HttpException) {
        null
    }
}
