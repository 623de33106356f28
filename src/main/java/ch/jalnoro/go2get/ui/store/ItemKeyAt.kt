/*
 * Maps a list index to the key of the item at that index.
 */
package ch.jalnoro.go2get.ui.store

private class ItemKeyAt(private val key: (Any) -> Any, private val items: List<Any>) : (Int) -> Any {
    override fun invoke(i: Int) = key(items[i])
}
