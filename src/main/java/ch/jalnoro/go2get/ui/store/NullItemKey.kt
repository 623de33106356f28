/*
 * Key function that returns null for every item it is given.
 */
package ch.jalnoro.go2get.ui.store

private object NullItemKey : (Any) -> Any? { override fun invoke(item: Any) = null }
