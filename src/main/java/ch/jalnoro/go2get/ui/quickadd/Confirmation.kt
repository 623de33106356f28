/*
 * Pairs an item id with its text. QuickAddUiState keeps a list of these in added.
 */
package ch.jalnoro.go2get.ui.quickadd

data class Confirmation(val itemId: String, val text: String)
