/*
 * Binds SyncStore to its Room-backed implementation and supplies a WidgetRefresher that redraws
 * the list widget.
 */
package ch.jalnoro.go2get.di

import android.content.Context

import androidx.glance.appwidget.updateAll

import ch.jalnoro.go2get.sync.RoomSyncStore
import ch.jalnoro.go2get.sync.SyncStore
import ch.jalnoro.go2get.widget.ListWidget
import ch.jalnoro.go2get.widget.WidgetRefresher

import dagger.Binds
import dagger.Module
import dagger.Provides
import dagger.hilt.android.qualifiers.ApplicationContext

import javax.inject.Singleton

@Module
abstract class SyncModule {
    /**
     * The binding is singleton-scoped, so every SyncStore injection gets the same RoomSyncStore
     * instance.
     */
    @Binds @Singleton
    abstract fun bindSyncStore(impl: RoomSyncStore): SyncStore

    companion object {
        @Provides
        @Singleton
        fun provideWidgetRefresher(@ApplicationContext context: Context): WidgetRefresher =
            object : WidgetRefresher {
                override suspend fun refresh() {
                    // Re-renders every placed ListWidget instance. If none are placed, it does
                    // nothing.
                    ListWidget().updateAll(context)
                }
            }
    }
}
