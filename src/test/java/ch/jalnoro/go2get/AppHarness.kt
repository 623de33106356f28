package ch.jalnoro.go2get

import android.content.Intent
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import androidx.work.CoroutineWorker
import androidx.work.Data
import androidx.work.ListenableWorker
import androidx.work.WorkerParameters
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.utils.futures.SettableFuture
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import ch.jalnoro.go2get.data.net.EncryptedTokenStore
import ch.jalnoro.go2get.data.net.dto.LoginResponse
import ch.jalnoro.go2get.di.NetworkModule
import ch.jalnoro.go2get.stubs.BackendStandIn
import ch.jalnoro.go2get.stubs.KeystoreStandIn
import java.net.HttpURLConnection
import java.net.URL
import java.time.Duration
import java.util.UUID
import java.util.concurrent.Executor
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.rules.ExternalResource
import org.robolectric.Shadows.shadowOf

/**
 * What the host does before the app starts: the keystore stand-in, and the backend the app's
 * `go2get.baseUrl` setting names (the stand-in in stubs/, started in-process, unless one is given).
 */
object AppHarness {
    /** A backend was named on the command line, before any in-process one was started. */
    private val external = !System.getProperty("go2get.baseUrl").isNullOrEmpty()

    /** The in-process stand-in, or null when the setting names a backend started alone. */
    fun startBackend(): BackendStandIn? {
        KeystoreStandIn.install()
        if (external) return null
        val backend = BackendStandIn().start()
        System.setProperty("go2get.baseUrl", backend.url)
        return backend
    }

    /** Stores a session for [username] as a finished sign-in does, using the stand-in's own login. */
    fun signIn(username: String) {
        val url = URL(System.getProperty("go2get.baseUrl").trimEnd('/') + "/api/login")
        val body = (url.openConnection() as HttpURLConnection).run {
            requestMethod = "POST"
            doOutput = true
            setRequestProperty("Content-Type", "application/json")
            outputStream.use { it.write("""{"username":"$username","password":"$username-pass"}""".toByteArray()) }
            inputStream.bufferedReader().readText()
        }
        val session = NetworkModule.provideJson().decodeFromString<LoginResponse>(body)
        val store = EncryptedTokenStore(ApplicationProvider.getApplicationContext())
        store.setToken(session.token)
        store.setUserId(session.user.id)
        store.setDisplayName(session.user.displayName)
    }

    /** Runs [worker] as WorkManager creates it, through the app's worker factory. */
    fun runWorker(app: Go2GetApp, worker: Class<out CoroutineWorker>): ListenableWorker.Result = runBlocking {
        val direct = Executor { it.run() }
        val factory = app.workManagerConfiguration.workerFactory
        val params = WorkerParameters(
            UUID.randomUUID(), Data.EMPTY, emptyList(), WorkerParameters.RuntimeExtras(), 0, 0, direct,
            Dispatchers.Default, WorkManagerTaskExecutor(direct), factory,
            { _, _, _ -> SettableFuture.create() }, { _, _, _ -> SettableFuture.create() },
        )
        (factory.createWorker(app, worker.name, params) as CoroutineWorker).doWork()
    }

    /** The launcher's intent for the app, as the home screen sends it. */
    fun launcherIntent(): Intent {
        val context = ApplicationProvider.getApplicationContext<android.content.Context>()
        return context.packageManager.getLaunchIntentForPackage(context.packageName)!!
    }
}

/** Waits up to [timeoutMs] for [condition] while the main looper (services, receivers, Glance) runs. */
fun waitFor(timeoutMs: Long = 15_000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (!runCatching(condition).getOrDefault(false)) {
        check(System.currentTimeMillis() < end) { "timed out" }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        Thread.sleep(10)
    }
}

/** WorkManager keeps the first app it met; this gives each test one for its own app. */
class OwnWorkManager : ExternalResource() {
    override fun before() {
        val app = ApplicationProvider.getApplicationContext<Go2GetApp>()
        WorkManagerImpl.setDelegate(WorkManagerImpl(app, app.workManagerConfiguration))
    }

    override fun after() = WorkManagerImpl.setDelegate(null)
}
