/*
 * Maps a list index to the content type of the item at that index.
 */
package ch.jalnoro.go2get.ui.store

private class ItemContentTypeAt(private val contentType: (Any) -> Any, private val items: List<Any>) : (Int) -> Any? {
    override fun invoke(i: Int) = contentType(items[i])
}
