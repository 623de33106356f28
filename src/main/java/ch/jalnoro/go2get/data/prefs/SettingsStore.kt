/*
 * Stores the app's settings in one Preferences DataStore file and turns its raw keys into an
 * AppSettings value, filling in a default for any key never written. Callers collect `settings` or
 * take one snapshot with `current()`. Every setter goes through the private `edit` helper, so each
 * write is one DataStore transaction after which `settings` emits again. Map-valued settings are
 * flattened to sets of "key:value" strings on write and rebuilt by the top-level parse functions
 * on read.
 */
package ch.jalnoro.go2get.data.prefs

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.core.stringSetPreferencesKey
import androidx.datastore.preferences.preferencesDataStoreFile
import ch.jalnoro.go2get.domain.categories.PlaceCategory
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

/**
 * Persists user preferences via Jetpack DataStore (Preferences flavor).
 * Reads are exposed as a Flow so the UI updates instantly when settings
 * change; write helpers are async and atomic.
 */
@Singleton
class SettingsStore private constructor(
    private val context: Context,
    scope: CoroutineScope,
) {

    /**
     * The SupervisorJob keeps a failed child coroutine from cancelling the scope that DataStore's
     * internal work runs in.
     */
    @Inject constructor(@ApplicationContext context: Context) :
        this(context, CoroutineScope(SupervisorJob() + Dispatchers.IO))

    /**
     * Lets tests choose the dispatcher that DataStore's internal work runs on.
     */
    constructor(context: Context, testDispatcher: CoroutineDispatcher) :
        this(context, CoroutineScope(SupervisorJob() + testDispatcher))

    /**
     * The file name is the on-disk identity of every stored setting, so renaming it starts from
     * all defaults.
     */
    private val dataStore: DataStore<Preferences> = PreferenceDataStoreFactory.create(
        scope = scope,
        produceFile = { context.preferencesDataStoreFile("go2get_settings") },
    )

    /**
     * Defaults apply only to absent keys: a stored empty place-key set stays empty instead of
     * falling back to all place keys, and an unset list id stays null.
     */
    val settings: Flow<AppSettings> = dataStore.data.map { prefs ->
        AppSettings(
            remindersEnabled = prefs[KEY_REMINDERS_ENABLED] ?: true,
            enabledPlaceKeys = prefs[KEY_PLACE_KEYS] ?: PlaceKeys.ALL.toSet(),
            lastListId = prefs[KEY_LAST_LIST_ID],
            updateBannerDismissedFor = prefs[KEY_UPDATE_DISMISSED] ?: 0,
            lastNotifiedUpdateVersionCode = prefs[KEY_LAST_NOTIFIED_UPDATE] ?: 0,
            categoryOverrides = parseCategoryOverrides(prefs[KEY_CATEGORY_OVERRIDES] ?: emptySet()),
            captureStyle = prefs[KEY_CAPTURE_STYLE] ?: "fullscreen",
            userDisplayNames = parseUserDisplayNames(prefs[KEY_USER_DISPLAY_NAMES] ?: emptySet()),
        )
    }

    /**
     * Suspends until DataStore has read the file, then returns that single snapshot.
     */
    suspend fun current(): AppSettings = settings.first()

    suspend fun setRemindersEnabled(enabled: Boolean) = edit { it[KEY_REMINDERS_ENABLED] = enabled }
    suspend fun setEnabledPlaceKeys(keys: Set<String>) = edit { it[KEY_PLACE_KEYS] = keys }
    suspend fun setLastListId(listId: String) = edit { it[KEY_LAST_LIST_ID] = listId }
    suspend fun setUpdateBannerDismissedFor(versionCode: Int) =
        edit { it[KEY_UPDATE_DISMISSED] = versionCode }
    suspend fun setLastNotifiedUpdateVersionCode(versionCode: Int) =
        edit { it[KEY_LAST_NOTIFIED_UPDATE] = versionCode }

    /**
     * The read, change and write happen inside one edit transaction, so two concurrent calls don't
     * drop each other's entries; with stored {"p1:C"}, passing ("p2", D) writes {"p1:C","p2:D"}
     * and passing ("p1", null) writes an empty set.
     */
    suspend fun setCategoryOverride(placeKey: String, category: PlaceCategory?) = edit {
        val current = parseCategoryOverrides(it[KEY_CATEGORY_OVERRIDES] ?: emptySet())
        val updated = if (category == null) current - placeKey else current + (placeKey to category)
        // The enum name is stored, so renaming a PlaceCategory constant makes old entries fail
        // valueOf and drop on read.
        it[KEY_CATEGORY_OVERRIDES] = updated.map { (k, v) -> "$k:${v.name}" }.toSet()
    }

    suspend fun setCaptureStyle(style: String) = edit { it[KEY_CAPTURE_STYLE] = style }

    /**
     * Replaces the whole stored map rather than merging into it.
     */
    suspend fun setUserDisplayNames(names: Map<String, String>) = edit {
        it[KEY_USER_DISPLAY_NAMES] = names.map { (k, v) -> "$k:$v" }.toSet()
    }

    /**
     * DataStore applies the block atomically and suspends until it is written; if the block
     * throws, nothing is stored.
     */
    private suspend fun edit(block: (MutablePreferences) -> Unit) {
        dataStore.edit { prefs -> block(prefs) }
    }

    /**
     * These key strings name values already on disk, so changing one orphans its stored value.
     */
    private companion object {
        val KEY_REMINDERS_ENABLED = booleanPreferencesKey("reminders_enabled")
        val KEY_PLACE_KEYS = stringSetPreferencesKey("enabled_place_keys")
        val KEY_LAST_LIST_ID = stringPreferencesKey("last_list_id")
        val KEY_UPDATE_DISMISSED = intPreferencesKey("update_dismissed_for")
        val KEY_LAST_NOTIFIED_UPDATE = intPreferencesKey("last_notified_update_version_code")
        val KEY_CATEGORY_OVERRIDES = stringSetPreferencesKey("category_overrides")
        val KEY_CAPTURE_STYLE = stringPreferencesKey("capture_style")
        val KEY_USER_DISPLAY_NAMES = stringSetPreferencesKey("user_display_names")
    }
}

// Entries are stored as "key:value"; malformed entries are skipped.

fun parseCategoryOverrides(raw: Set<String>): Map<String, PlaceCategory> =
    raw.mapNotNull { entry ->
        val key = entry.substringBefore(':', "")
        // Both calls split at the first colon and return "" when there is none, so "abc" yields an
        // empty name that valueOf rejects.
        val catName = entry.substringAfter(':', "")
        // valueOf throws for an unknown name; runCatching turns that into null and the entry is
        // skipped.
        val cat = runCatching { PlaceCategory.valueOf(catName) }.getOrNull() ?: return@mapNotNull null
        key to cat
    }.toMap()

fun parseUserDisplayNames(raw: Set<String>): Map<String, String> =
    raw.mapNotNull { entry ->
        val uid = entry.substringBefore(':', "")
        // Only the first colon splits, so "u1:A:B" gives uid "u1" and name "A:B".
        val name = entry.substringAfter(':', "")
        // Drops entries with an empty uid or name, such as ":Ann" or "u1:".
        if (uid.isEmpty() || name.isEmpty()) null else uid to name
    }.toMap()
