package ch.jalnoro.go2get.widget

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.glance.GlanceId
import androidx.glance.GlanceModifier
import androidx.glance.GlanceTheme
import androidx.glance.LocalSize
import androidx.glance.action.Action
import androidx.glance.action.actionParametersOf
import androidx.glance.action.clickable
import androidx.glance.appwidget.CheckBox
import androidx.glance.appwidget.GlanceAppWidget
import androidx.glance.appwidget.SizeMode
import androidx.glance.appwidget.action.actionRunCallback
import androidx.glance.appwidget.action.actionStartActivity
import androidx.glance.appwidget.provideContent
import androidx.glance.background
import androidx.glance.layout.Alignment
import androidx.glance.layout.Box
import androidx.glance.layout.Column
import androidx.glance.layout.Row
import androidx.glance.layout.fillMaxSize
import androidx.glance.layout.fillMaxWidth
import androidx.glance.layout.padding
import androidx.glance.layout.size
import androidx.glance.text.FontWeight
import androidx.glance.text.Text
import androidx.glance.text.TextStyle
import ch.jalnoro.go2get.data.db.entity.ItemEntity
import ch.jalnoro.go2get.data.db.entity.ListEntity
import ch.jalnoro.go2get.domain.categories.CategoryResolver
import ch.jalnoro.go2get.domain.categories.PlaceCategory
import ch.jalnoro.go2get.domain.emoji.ItemEmoji
import ch.jalnoro.go2get.ui.quickadd.QuickAddActivity
import kotlinx.coroutines.flow.first

/**
 * The home-screen widget. Shows the current list and its top open items, with tap-to-check and
 * add-by-text / add-by-voice buttons. Responsive: a thin "pill" header, or a taller list card
 * once the widget is at least as high as [CARD_SIZE].
 *
 * State is read from the repository via the widget entry point.
 */
class ListWidget : GlanceAppWidget() {

    /**
     * Two buckets: the pill header and the taller card.
     */
    override val sizeMode = SizeMode.Responsive(setOf(PILL_SIZE, CARD_SIZE))

    override suspend fun provideGlance(context: Context, id: GlanceId) {
        val entry = widgetEntryPoint(context)
        val repo = entry.listsRepository()
        // Settings are read once per render, as are the category overrides passed down to every
        // row.
        val settings = entry.settingsStore().current()
        val lists = repo.observeListsOnce()
        // May be null when no list qualifies. The header then falls back to the app name.
        val list = widgetTargetList(lists, settings.lastListId)
        // first() takes one snapshot and does not keep collecting, so the widget only changes when
        // provideGlance runs again. A null list yields an empty item list.
        val openItems = list?.let { repo.observeOpenItems(it.id).first() }.orEmpty()

        provideContent {
            GlanceTheme {
                WidgetContent(context, list, openItems, settings.categoryOverrides)
            }
        }
    }

    @Composable
    private fun WidgetContent(
        context: Context,
        list: ListEntity?,
        openItems: List<ItemEntity>,
        overrides: Map<String, PlaceCategory>,
    ) {
        val size = LocalSize.current
        Box(
            modifier = GlanceModifier
                .fillMaxSize()
                .background(GlanceTheme.colors.surface)
                .padding(12.dp),
        ) {
            // Responsive mode renders once per declared size and LocalSize reports the matching
            // one, so this height check picks a layout per bucket. Both sizes are 250dp wide, so
            // only height tells them apart: the 200dp bucket gets the card and the 48dp bucket
            // gets the pill.
            if (size.height >= CARD_SIZE.height) {
                Card(context, list, openItems, overrides)
            } else {
                Header(context, list, openItems, overrides)
            }
        }
    }

    @Composable
    private fun Header(
        context: Context,
        list: ListEntity?,
        openItems: List<ItemEntity>,
        overrides: Map<String, PlaceCategory>,
    ) {
        Row(
            modifier = GlanceModifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Column(modifier = GlanceModifier.defaultWeight()) {
                Text(
                    text = list?.name ?: "go2get",
                    style = TextStyle(
                        color = GlanceTheme.colors.onSurface,
                        fontWeight = FontWeight.Bold,
                    ),
                    maxLines = 1,
                )
                Text(
                    text = summaryText(openItems, overrides),
                    style = TextStyle(
                        color = GlanceTheme.colors.onSurfaceVariant,
                        fontSize = 12.sp,
                    ),
                    maxLines = 1,
                )
            }
            // dictate selects text entry here and voice entry on the next button.
            RoundIconButton("+", actionStartActivity(QuickAddActivity.intent(context, dictate = false)))
            RoundIconButton("🎤", actionStartActivity(QuickAddActivity.intent(context, dictate = true)))
        }
    }

    @Composable
    private fun Card(
        context: Context,
        list: ListEntity?,
        openItems: List<ItemEntity>,
        overrides: Map<String, PlaceCategory>,
    ) {
        Column(modifier = GlanceModifier.fillMaxSize()) {
            // The card reuses the header so the add buttons stay reachable in both layouts.
            Header(context, list, openItems, overrides)
            val shown = openItems.take(MAX_ROWS)
            shown.forEach { ItemRow(it, overrides) }
            // With 8 open items, 5 rows show and this is 3, giving "+3 more". With 5 or fewer
            // items it is 0 and the line is omitted.
            val remaining = openItems.size - shown.size
            if (remaining > 0) {
                Text(
                    text = "+$remaining more",
                    style = TextStyle(
                        color = GlanceTheme.colors.onSurfaceVariant,
                        fontSize = 12.sp,
                    ),
                )
            }
        }
    }

    @Composable
    private fun ItemRow(item: ItemEntity, overrides: Map<String, PlaceCategory>) {
        val category = CategoryResolver.resolve(item.placeRef, overrides)
        CheckBox(
            checked = false,
            onCheckedChange = actionRunCallback<CheckItemAction>(
                actionParametersOf(ITEM_ID_KEY to item.id),
            ),
            text = "${ItemEmoji.forName(item.name, category)} ${item.name}",
        )
    }

    @Composable
    private fun RoundIconButton(glyph: String, action: Action) {
        Box(
            modifier = GlanceModifier
                .size(32.dp)
                .clickable(action)
                .background(GlanceTheme.colors.primary)
                .padding(4.dp),
            contentAlignment = Alignment.Center,
        ) {
            Text(
                text = glyph,
                style = TextStyle(color = GlanceTheme.colors.onPrimary),
            )
        }
    }

    private companion object {
        val PILL_SIZE: DpSize = DpSize(width = 250.dp, height = 48.dp)
        val CARD_SIZE: DpSize = DpSize(width = 250.dp, height = 200.dp)

        // Rows shown on the card; further items collapse into "+N more".
        @Deprecated("Row limit of the card layout")
        const val MAX_ROWS = 5
    }
}
