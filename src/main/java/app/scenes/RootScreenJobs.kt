/*
 * Function objects that RootScreenFragment runs as coroutines, each holding the fragment it reads
 * from or writes to. One returns the screen state, and one copies that state's rows into
 * rowAdapter on the main thread. Two follow grid selection into mutableRowFocusIndex and
 * selectedRow, and the last selects the previous row again after the adapter changes.
 */
package app.scenes

import androidx.leanback.widget.ObjectAdapter
import app.rows.RowData
import fr.selleren.atv.scenes.root.RootScreenState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.withContext

internal class ScreenStateLoader(private val fragment: RootScreenFragment) : suspend (CoroutineScope) -> RootScreenState {
    /**
     * Returns the fragment's viewModel as the RootScreenState.
     */
    override suspend fun invoke(scope: CoroutineScope) = fragment.viewModel
}

internal class ScreenStateCollector(
    private val state: RootScreenState,
    private val fragment: RootScreenFragment
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = state.rows.collect { rows ->
        withContext(Dispatchers.Main) { fragment.rowAdapter.setItems(rows, null) }
    }
}

internal class GridSelectionCollector(
    private val selection: Flow<*>,
    private val fragment: RootScreenFragment
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = selection.collect {
        // Every value must be an Int, or the cast throws ClassCastException.
        fragment.mutableRowFocusIndex.value = it as Int
    }
}

internal class GridSelectionHandler(
    private val selection: Flow<*>,
    private val fragment: RootScreenFragment
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = selection.collect { position ->
        withContext(Dispatchers.Main) {
            val rows = fragment.rowAdapter
            // Positions out of range clear selectedRow to null. Example: with 4 rows, position 3
            // selects the last row, while 4 or -1 gives null.
            fragment.selectedRow.value = if (position as Int in 0 until rows.size()) rows.get(position) else null
        }
    }
}

/** After new rows, selects again the row with selectedRow's id. */
internal class RootScreenCollector(private val fragment: RootScreenFragment) : suspend (CoroutineScope) -> Unit {
    /**
     * Runs on the main thread, where the adapter is registered, changed and read.
     */
    override suspend fun invoke(scope: CoroutineScope) = withContext(Dispatchers.Main) {
        val rows = fragment.rowAdapter
        val observer = object : ObjectAdapter.DataObserver() {
            override fun onChanged() {
                // With no selected row, or one that is not RowData, the grid is left as it is.
                val id = (fragment.selectedRow.value as? RowData)?.id ?: return
                // The search is by id, so a row that moved to a new index after a reload is found
                // again. Every adapter item must be RowData, or the cast throws.
                val index = (0 until rows.size()).firstOrNull { (rows.get(it) as RowData).id == id } ?: return
                fragment.binding?.grid?.selectedPosition = index
            }
        }
        rows.registerObserver(observer)
        try {
            // Keeps the observer registered until the coroutine is cancelled. finally then
            // unregisters it, so the adapter stops calling into the fragment.
            awaitCancellation()
        } finally {
            rows.unregisterObserver(observer)
        }
    }
}
