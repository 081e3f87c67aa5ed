package app.rows

/** A card: a stream's id and title. */
data class RowItem(val id: Long, val title: String)

/** A titled row of cards. */
open class RowData(val items: List<RowItem>, val title: String, val id: Long)

/** A row of a Live TV category's channels. */
class SecondaryRowData(items: List<RowItem>, title: String, id: Long) : RowData(items, title, id)
