package ch.jalnoro.go2get.widget

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.glance.GlanceId
import androidx.glance.GlanceModifier
import androidx.glance.GlanceTheme
import androidx.glance.LocalSize
import androidx.glance.action.Action
import androidx.glance.action.ActionParameters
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
import ch.jalnoro.go2get.ui.home.groupOpenItems
import ch.jalnoro.go2get.ui.home.splitTabs
import ch.jalnoro.go2get.ui.quickadd.QuickAddActivity
import dagger.hilt.android.EntryPointAccessors
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flowOf

/** ActionParameters key for the item id carried by the check-off action. */
internal val ITEM_ID_KEY = ActionParameters.Key<String>("item_id")

/**
 * List the widget targets: the list with [lastListId], falling back to the
 * Shared tab when it isn't found.
 *
 * Null or stale ids fall back as well, so a deleted list never leaves the
 * widget bound to nothing.
 */
fun widgetTargetList(lists: List<ListEntity>, lastListId: String?): ListEntity? =
  lists.firstOrNull { it.id == lastListId } ?: splitTabs(lists).shared

/**
 * Summary text: "N open · K at supermarket". Grouping goes through
 * [groupOpenItems], including per-list category overrides.
 */
internal fun summaryText(
  openItems: List<ItemEntity>,
  overrides: Map<String, PlaceCategory>
): String {
  // Only the SUPERMARKET section is counted, and a missing section yields 0. With 5 open items, 2
  // of them grouped under SUPERMARKET, the result is "5 open · 2 at supermarket".
  val atSupermarket = groupOpenItems(openItems, overrides)
    .sections
    .firstOrNull { it.category == PlaceCategory.SUPERMARKET }
    ?.items
    ?.size ?: 0
  // The first figure counts every open item passed in, whatever its category.
  return "${openItems.size} open · $atSupermarket at supermarket"
}

/** Hilt [WidgetEntryPoint] resolved from application context inside a Glance action. */
internal fun Context.widgetEntryPoint(): WidgetEntryPoint =
  EntryPointAccessors.fromApplication(applicationContext, WidgetEntryPoint::class.java)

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
        val entry = context.widgetEntryPoint()
        val repo = entry.listsRepository()
        // The category overrides are passed down to every row.
        val settings = entry.settingsStore().current()
        val lists = repo.observeListsOnce()
        // May be null when no list qualifies. The header then falls back to the app name.
        val list = widgetTargetList(lists, settings.lastListId)
        // These snapshots give the first frame. A null list yields an empty item list.
        val openItems = list?.let { repo.observeOpenItems(it.id).first() }.orEmpty()

        provideContent {
            // An update to a running session does not call provideGlance again, so the content
            // follows the settings, lists and items while the session runs.
            val current by entry.settingsStore().settings.collectAsState(settings)
            val shownLists by remember { repo.observeLists() }.collectAsState(lists)
            val target = widgetTargetList(shownLists, current.lastListId)
            val items by remember(target?.id) {
                target?.let { repo.observeOpenItems(it.id) } ?: flowOf(emptyList())
            }.collectAsState(openItems)
            GlanceTheme {
                WidgetContent(context, target, items, current.categoryOverrides)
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
            // autoVoice selects text entry here and voice entry on the next button.
            RoundIconButton("+", actionStartActivity(QuickAddActivity.intent(context, autoVoice = false)))
            RoundIconButton("🎤", actionStartActivity(QuickAddActivity.intent(context, autoVoice = true)))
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
        const val MAX_ROWS = 5
    }
}
