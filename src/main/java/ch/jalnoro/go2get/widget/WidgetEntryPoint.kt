package ch.jalnoro.go2get.widget

import ch.jalnoro.go2get.data.prefs.SettingsStore
import ch.jalnoro.go2get.data.repo.ListsRepository
import ch.jalnoro.go2get.sync.SyncCoordinator
import dagger.hilt.EntryPoint
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent

/**
 * Hilt EntryPoint for Glance action callbacks.
 *
 * Glance's [androidx.glance.appwidget.action.ActionCallback] is not Hilt-injectable,
 * so we resolve dependencies at invocation time via this entry point.
 */
@EntryPoint
@InstallIn(SingletonComponent::class)
interface WidgetEntryPoint {
    /**
     * These are resolved from the singleton component on each call via widgetEntryPoint(), not
     * injected into the callback.
     */
    fun listsRepository(): ListsRepository
    fun syncCoordinator(): SyncCoordinator
    fun settingsStore(): SettingsStore
}
