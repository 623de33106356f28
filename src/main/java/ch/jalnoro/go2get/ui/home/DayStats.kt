package ch.jalnoro.go2get.ui.home

/**
 * Items checked off today: [total] in all, [byOthers] of them by someone other than the owner.
 */
data class DayStats(
    val total: Int,
    val byOthers: Int,
)
