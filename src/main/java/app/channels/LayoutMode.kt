package app.channels

/** How the VOD grid lays out its content. */
sealed interface LayoutMode

/** Five columns of the selected group's cards beside the groups list. */
object GridMode : LayoutMode

/** One column of rows, one row per category. */
object ListMode : LayoutMode
