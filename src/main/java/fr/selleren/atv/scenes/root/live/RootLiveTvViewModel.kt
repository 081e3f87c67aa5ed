/*
 * Builds the activity-scoped list of home rows. Two loaders each get the same key-sorted map,
 * mutex and conflated channel. A third coroutine turns every map it receives from the channel into
 * the published rows, with the Live TV category rows added at the end. All three run on
 * Dispatchers.Default in viewModelScope, so they stop when the view model is cleared.
 */
package fr.selleren.atv.scenes.root.live

import android.app.Application
import android.content.Context
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import app.base.ViewUtils
import app.channels.RecentlyAddedRowLoader
import app.channels.WatchlistRowLoader
import app.model.Repository
import app.rows.RowData
import app.rows.SecondaryRowData
import fr.selleren.common.entities.Category
import java.util.TreeMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * The activity-scoped root state: the watchlist (111) and recently added (444) rows in key order,
 * then one row per Live TV category.
 */
class RootLiveTvViewModel(application: Application) : AndroidViewModel(application) {
    val context: Context get() = getApplication()
    val repository = Repository(application)

    /**
     * Sorted by key, so values come out in ascending key order. The map is shared with both
     * loaders, and it is read here only while the mutex is held.
     */
    private val rowMap = TreeMap<Long, RowData>()
    /**
     * CONFLATED keeps only the newest unreceived map, so a burst of sends leads to a single
     * rebuild.
     */
    private val rowsChannel = Channel<Map<Long, RowData>>(Channel.CONFLATED)
    private val lock = Mutex()
    /**
     * Stays empty until the first map comes through the channel.
     */
    private val mutableRows = MutableStateFlow<List<RowData>>(emptyList())
    val rows: StateFlow<List<RowData>> = mutableRows

    init {
        val scope = viewModelScope
        // The loader object itself is the coroutine body and runs once.
        scope.launch(Dispatchers.Default, block = RecentlyAddedRowLoader(this, rowMap, rowsChannel, lock))
        val watchlistLoader = WatchlistRowLoader(this, rowMap, rowsChannel, lock)
        // The same loader instance handles every watchlist change, one change at a time, in the
        // order they are collected.
        scope.launch(Dispatchers.Default) { repository.watchlistChanges.collect { watchlistLoader(it) } }
        scope.launch(Dispatchers.Default) {
            // Built once from the repository's contents at this point, so later repository changes
            // never reach these rows. A LIVE category with no matching streams still gets a row,
            // with no items.
            val liveRows = repository.categories.filter { it.type == Category.Type.LIVE }.map { category ->
                val channels = repository.streams.filter { it.categoryId == category.id }
                SecondaryRowData(channels.map { ViewUtils.toRowItem(it) }, category.name, category.id)
            }
            // Loops until the scope is cancelled. Each map is copied under the shared mutex, and
            // the fixed live rows are then appended after the keyed rows.
            for (map in rowsChannel) mutableRows.value = lock.withLock { map.values.toList() } + liveRows
        }
    }
}
