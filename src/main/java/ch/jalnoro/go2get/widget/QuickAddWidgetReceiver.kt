/*
 * Hands the system's app widget updates to ListWidget, which builds the content.
 */
package ch.jalnoro.go2get.widget

import androidx.glance.appwidget.GlanceAppWidget
import androidx.glance.appwidget.GlanceAppWidgetReceiver

/**
 * The AppWidget provider.
 */
class QuickAddWidgetReceiver : GlanceAppWidgetReceiver() {
    /**
     * ListWidget keeps no per-instance data and loads its state through the widget entry point.
     */
    override val glanceAppWidget: GlanceAppWidget = ListWidget()
}
