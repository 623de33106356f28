package ch.jalnoro.go2get.widget

/**
 * Refreshes the home-screen [ListWidget] so its content reflects current
 * data and settings.
 */
interface WidgetRefresher {
    /**
     * Suspends, so it must be called from a coroutine.
     */
    suspend fun refresh()
}
