/*
 * Holds the home screen's own and shared list; either may be null.
 */
package ch.jalnoro.go2get.ui.home

import ch.jalnoro.go2get.data.db.entity.ListEntity

data class HomeTabs(val own: ListEntity?, val shared: ListEntity?)
