/*
 * Holds the state of one category-type browse tab. loadCategory fills groups and content from the
 * repository and picks the layout. selectGroup records the chosen group. rows is recomputed by
 * combine whenever the mode, content, root rows or selection changes.
 */
package fr.selleren.atv.scenes.vod

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.SavedStateHandle
import app.base.ViewUtils
import app.channels.GridMode
import app.channels.LayoutMode
import app.channels.ListMode
import app.model.Repository
import app.rows.RowData
import app.rows.RowItem
import fr.selleren.common.entities.Category
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.combine

/**
 * One category type's categories and streams. In ListMode the rows are the root rows then one
 * row per category; in GridMode they are the cards of the selected group.
 */
class VodViewModel(application: Application, val savedState: SavedStateHandle) : AndroidViewModel(application) {
    private val repository = Repository(application)
    var loadJob: Job? = null

    val layoutMode = MutableStateFlow<LayoutMode>(ListMode)
    val groups = MutableStateFlow<List<Category>>(emptyList())

    /** Each category's cards; null until loaded. */
    val content = MutableStateFlow<Map<Category, List<RowItem>>?>(null)
    val rootRows = MutableStateFlow<List<RowData>>(emptyList())
    private val selectedGroup = MutableStateFlow<Category?>(null)

    val rows = combine(layoutMode, content, rootRows, selectedGroup) { mode, loaded, root, group ->
        val cards = loaded.orEmpty()
        // With no valid selection, the first loaded category is used. Null content, or a group
        // missing from the map, gives an empty list. Elements here are cards (RowItem), while the
        // other branch yields RowData, so consumers must accept both.
        if (mode == GridMode) cards[group ?: cards.keys.firstOrNull()].orEmpty()
        else root + cards.map { (category, items) -> RowData(items, category.name, category.id) }
    }

    /**
     * Reads the repository on the caller's thread and replaces all earlier groups and content.
     * Each of the three assignments can cause its own emission of rows.
     */
    fun loadCategory(type: Category.Type) {
        val categories = repository.categories.filter { it.type == type }
        // LIVE shows one group at a time as a grid. MOVIE and SERIES show one row per category.
        layoutMode.value = if (type == Category.Type.LIVE) GridMode else ListMode
        groups.value = categories
        // associateWith keeps the categories' order, so both row order and the fallback group
        // follow the repository. A category with no streams maps to an empty list.
        content.value = categories.associateWith { category ->
            repository.streams.filter { it.categoryId == category.id }.map { ViewUtils.toRowItem(it) }
        }
    }

    /**
     * Anything that isn't a Category, null included, clears the selection, and the grid falls back
     * to the first group.
     */
    fun selectGroup(group: Any?) {
        selectedGroup.value = group as? Category
    }
}
