/*
 * Extension functions that each collect one flow for VodBrowseFragment and push its values into
 * the fragment's state or views. onViewScope launches every one of them on Dispatchers.Default,
 * and each step that touches views first switches to the main thread. Together they link grid
 * selection, layout mode, rows, groups, focus and the saved grid position.
 */
package app.browse

import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.lifecycle.SavedStateHandle
import app.channels.GridMode
import fr.selleren.atv.scenes.root.RootScreenState
import fr.selleren.atv.scenes.vod.VodViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withContext

/** The VOD browse grid of one category type, given as the "type" argument. */
class VodBrowseTabFragment : VodBrowseFragment()

class NoOpListener : View.OnClickListener {
    override fun onClick(view: View) {}
}

/**
 * Takes the value first and the key second, the reverse of SavedStateHandle.set.
 */
fun SavedStateHandle.put(value: Any?, key: String) = set(key, value)

/**
 * Each selected position replaces selectedIndex, which holds -1 until the grid first reports a
 * selection.
 */
internal suspend fun VodBrowseFragment.collectGridEvents(events: Flow<Int>): Unit = events.collect { selectedIndex.value = it }

internal suspend fun VodBrowseFragment.collectLayoutMode(): Unit = viewModel.layoutMode.collect { mode ->
    withContext(Dispatchers.Main) {
        // The grid layout is applied before displayMode changes, so collectors of displayMode see
        // a grid already set up for that mode.
        applyGridLayout(mode)
        displayMode.value = mode
        binding?.groups?.let {
            // The groups list is shown and focusable only in GridMode. In any other mode its
            // children are also blocked from focus, so D-pad moves cannot land inside a hidden
            // list.
            val shown = mode is GridMode
            it.isVisible = shown
            it.isFocusable = shown
            it.descendantFocusability = if (shown) ViewGroup.FOCUS_AFTER_DESCENDANTS else ViewGroup.FOCUS_BLOCK_DESCENDANTS
        }
    }
}

internal suspend fun VodBrowseFragment.collectRows(model: VodViewModel): Unit = model.rows.collect { rows ->
    withContext(Dispatchers.Main) {
        rowsAdapter.presenterSelector = rowPresenters
        // With a null DiffCallback, setItems replaces every item and reports a full change instead
        // of item moves.
        rowsAdapter.setItems(rows, null)
    }
}

/**
 * ready is true while the latest content value is non-null and goes back to false when a null
 * arrives.
 */
internal suspend fun VodBrowseFragment.collectContent(content: Flow<Any?>): Unit = content.collect { ready.value = it != null }

internal suspend fun VodBrowseFragment.collectRootState(model: VodViewModel, state: RootScreenState): Unit =
    state.rows.collect { model.rootRows.value = it }

internal suspend fun VodBrowseFragment.collectGroups(): Unit = viewModel.groups.collect { groups ->
    withContext(Dispatchers.Main) { groupsAdapter.setItems(groups, null) }
}

/**
 * Calls selectGroup for every focused or clicked group. The first call passes null, the initial
 * value of focusedGroup.
 */
internal suspend fun VodBrowseFragment.collectSelection(): Unit = focusedGroup.collect { viewModel.selectGroup(it) }

internal suspend fun VodBrowseFragment.collectFocus(): Unit =
    combine(gridFocused, displayMode) { focused, mode -> focused && mode is GridMode }.collect { shown ->
        withContext(Dispatchers.Main) { binding?.hint?.isVisible = shown }
    }

internal suspend fun VodBrowseFragment.restoreGridPosition(events: Flow<Int>) {
    // Suspends until the grid reports its first selection. If the flow is empty, first throws
    // NoSuchElementException.
    events.first()
    // When no position was saved, as on a first view, the grid keeps its own selection.
    val position = viewModel.savedState.get<Int>("selected_grid_pos") ?: return
    withContext(Dispatchers.Main) { binding?.grid?.selectedPosition = position }
}
