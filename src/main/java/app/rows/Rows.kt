/*
 * Plain row models: RowItem is one card, RowData a titled row of cards with an id, and
 * SecondaryRowData a subtype of RowData.
 */
package app.rows

data class RowItem(val id: Long, val title: String)

/**
 * Not a data class, so equality is by identity. This is why RootScreenCollector matches rows by
 * id.
 */
open class RowData(val items: List<RowItem>, val title: String, val id: Long)

class SecondaryRowData(items: List<RowItem>, title: String, id: Long) : RowData(items, title, id)
