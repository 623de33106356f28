package ch.jalnoro.go2get.update

import android.content.Context
import ch.jalnoro.go2get.data.net.dto.VersionResponse
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import java.io.IOException
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Downloads an update's APK into `cacheDir/updates/`, the folder the FileProvider serves.
 */
class ApkDownloader @Inject constructor(
    private val client: OkHttpClient,
    @param:ApplicationContext private val context: Context,
) {
    /**
     * Reports progress from 0 to 1 (only when the size is known) and returns the file, or null
     * when the download failed.
     */
    suspend fun download(info: VersionResponse, onProgress: (Float) -> Unit): File? =
        withContext(Dispatchers.IO) {
            val file = File(File(context.cacheDir, "updates").apply { mkdirs() }, "go2get-${info.versionCode}.apk")
            try {
                client.newCall(Request.Builder().url(info.apkUrl).build()).execute().use { response ->
                    val body = response.body
                    if (!response.isSuccessful || body == null) return@withContext null
                    val total = body.contentLength()
                    var done = 0L
                    body.byteStream().use { input ->
                        file.outputStream().use { output ->
                            val buffer = ByteArray(8 * 1024)
                            while (true) {
                                ensureActive()
                                val read = input.read(buffer)
                                if (read < 0) break
                                output.write(buffer, 0, read)
                                done += read
                                if (total > 0) onProgress(done.toFloat() / total)
                            }
                        }
                    }
                    onProgress(1f)
                    file
                }
            } catch (e: IOException) {
                // A partial file is never handed to the installer.
                file.delete()
                null
            }
        }
}
