package ch.jalnoro.go2get.di

import ch.jalnoro.go2get.util.SystemTimeProvider
import ch.jalnoro.go2get.util.TimeProvider

import dagger.Module
import dagger.Provides

import javax.inject.Singleton

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

/**
 * Both bindings are app-wide singletons: all consumers share one clock and one scope, which
 * nothing here ever cancels.
 */
@Module
object UtilModule {
    @Provides
    @Singleton
    fun provideTimeProvider(): TimeProvider = SystemTimeProvider()

    /**
     * Long-lived application-wide scope on the IO dispatcher; a failing child
     * does not cancel its siblings.
     */
    @Provides
    @Singleton
    fun provideApplicationScope(): CoroutineScope =
        CoroutineScope(SupervisorJob() + Dispatchers.IO)
}
