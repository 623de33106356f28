/*
 * Holds an immutable snapshot of the quick-add screen: the lists, the chosen target list, the
 * typed query, suggestions and chips, and the voice and adding status. Every field has an empty,
 * null or false default, so QuickAddUiState() needs no arguments.
 */
package ch.jalnoro.go2get.ui.quickadd

import ch.jalnoro.go2get.data.db.entity.ListEntity

data class QuickAddUiState(
    val lists: List<ListEntity> = emptyList(),
    val targetListId: String? = null,
    val query: String = "",
    val suggestions: List<String> = emptyList(),
    val topChips: List<String> = emptyList(),
    val listening: Boolean = false,
    val added: List<Confirmation> = emptyList(),
    val voiceError: String? = null,
    val adding: Boolean = false,
)
