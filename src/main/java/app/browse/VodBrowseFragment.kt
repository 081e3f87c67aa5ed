/*
 * Runs the TV VOD browse screen, whose view holds a list of category groups on the left and a rows
 * grid on the right. onBindingCreated sets up the adapters, alignment and D-pad focus handoff
 * between the two lists, and starts the category load in the view model. onViewScope then launches
 * the collectors that feed rows, groups, layout mode and focus state into those views. The
 * StateFlow fields are shared by GroupPresenter, the collectors and the BrowseHost methods.
 * handleBack steps the selection back toward the top before letting the host handle back itself.
 */
package app.browse

import android.content.res.Configuration
import android.os.Build
import android.view.KeyEvent
import android.view.ViewGroup
import android.view.ViewTreeObserver
import androidx.core.view.isVisible
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.BaseGridView
import androidx.leanback.widget.ItemBridgeAdapter
import androidx.lifecycle.viewModelScope
import app.base.HeaderDecoration
import app.base.ViewBindingFragment
import app.base.addVODHeaderItemDecoration
import app.base.positionChanges
import app.base.resolve
import app.channels.GridMode
import app.channels.GroupPresenter
import app.channels.LayoutMode
import app.channels.ListMode
import app.common.dp
import app.databinding.FragmentRootTvBinding
import app.databinding.RowGridBinding
import app.presenters.BaseRowViewHolder
import app.presenters.RowPresenterSelector
import app.screens.RowsBridgeAdapter
import app.screens.SharedPools
import app.screens.BrowseHost
import fr.selleren.atv.scenes.root.RootScreenState
import fr.selleren.atv.scenes.vod.VodViewModel
import fr.selleren.atv.ui.views.VerticalGrid
import fr.selleren.common.entities.Category
import java.io.Serializable
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.launch

/**
 * Shared TV VOD browse grid.
 */
abstract class VodBrowseFragment : ViewBindingFragment<FragmentRootTvBinding>(FragmentRootTvBinding::inflate), BrowseHost {

    /**
     * Holds -1 until the grid reports a selection. The host reads it through selectedIndexFlow.
     */
    val selectedIndex = MutableStateFlow(-1)
    /**
     * Written by collectContent and exposed through readyFlow.
     */
    val ready = MutableStateFlow(false)
    /**
     * Built once per fragment. collectRows installs it on rowsAdapter before filling the adapter.
     */
    val rowPresenters = RowPresenterSelector(BaseRowViewHolder.defaultPresenter, BaseRowViewHolder.defaultStyle)
    /**
     * GroupPresenter writes the focused or clicked category here, and collectSelection passes each
     * value on to the view model.
     */
    val focusedGroup = MutableStateFlow<Any?>(null)
    /**
     * focusListener keeps this in step with real focus, and collectFocus combines it with
     * displayMode to show the hint.
     */
    val gridFocused = MutableStateFlow(false)
    /**
     * Scoped to the activity, so the rows it carries are shared at the activity level.
     */
    val rootState: RootScreenState by activityViewModels()
    /**
     * Starts as ListMode until collectLayoutMode copies in the view model's mode.
     */
    val displayMode = MutableStateFlow<LayoutMode>(ListMode)

    /**
     * Scoped to this fragment, so it outlives each view. The load job and the saved grid position
     * are kept here.
     */
    val viewModel: VodViewModel by viewModels()
    /**
     * Created without a presenter. collectRows sets rowPresenters on it before the first items
     * arrive.
     */
    val rowsAdapter = ArrayObjectAdapter()
    /**
     * Like the other fields, this adapter is created with the fragment rather than with the view,
     * so a recreated view gets the same adapter back.
     */
    val groupsAdapter = ArrayObjectAdapter(GroupPresenter({ focusedGroup.value = it }, displayMode))

    override fun onBindingCreated(binding: FragmentRootTvBinding) = with(binding) {
        // The groups list, header button and grid title all start hidden and unfocusable. Later,
        // collectLayoutMode reveals only the groups, and only in GridMode.
        groups.let {
            it.isVisible = false
            it.isFocusable = false
            it.isFocusableInTouchMode = false
            it.descendantFocusability = ViewGroup.FOCUS_BLOCK_DESCENDANTS
        }
        headerButton.let {
            it.isVisible = false
            it.isClickable = false
            it.isFocusable = false
        }
        gridTitle.isVisible = false

        // Applies the view model's current mode at once, before collectLayoutMode starts
        // delivering modes.
        applyGridLayout(viewModel.layoutMode.value)

        val model = viewModel
        val type = categoryType()
        // Cancels any earlier load so a recreated view never has two category loads running at
        // once.
        model.loadJob?.cancel()
        // Runs on Dispatchers.Default in the view model's scope, so the load continues across view
        // recreation. The handle is kept for the cancel above.
        model.loadJob = model.viewModelScope.launch(Dispatchers.Default) { model.loadCategory(type) }

        // Leaves 120dp above the first group.
        groups.addVODHeaderItemDecoration(HeaderDecoration.STANDARD, dp(120))
        // One recycled view pool is handed to both the grid and its bridge adapter, so row views
        // are reused through the same pool.
        val viewPool = SharedPools.rowPool
        grid.setRecycledViewPool(viewPool)
        // Only children that are on screen have their state saved.
        grid.setSaveChildrenPolicy(BaseGridView.SAVE_ON_SCREEN_CHILD)
        // When the content layout gains focus, it passes that focus on to the grid.
        contentLayout.setOnGainFocus { grid.requestFocus() }
        grid.adapter = RowsBridgeAdapter(viewPool, rowsAdapter)
        groups.adapter = ItemBridgeAdapter(groupsAdapter, null)
        // Only a right key press moves focus to the grid. It counts as handled only if the grid
        // takes focus.
        groups.setOnUnhandledKeyListener { keyEvent ->
            keyEvent.action == KeyEvent.ACTION_DOWN &&
                keyEvent.keyCode == KeyEvent.KEYCODE_DPAD_RIGHT &&
                grid.requestFocus()
        }
        grid.let {
            // The default alignment is high-edge, with item and window offsets at 50%.
            it.windowAlignment = BaseGridView.WINDOW_ALIGN_HIGH_EDGE
            it.itemAlignmentOffsetPercent = 50f
            it.windowAlignmentOffsetPercent = 50f
            // Runs after the high-edge setup above so that, on matching devices, its alignment
            // replaces it.
            tvHomeAlign(it)
            // Only a left key press moves focus to the groups list. It counts as handled only if
            // that list takes focus.
            it.setOnUnhandledKeyListener { keyEvent ->
                keyEvent.action == KeyEvent.ACTION_DOWN &&
                    keyEvent.keyCode == KeyEvent.KEYCODE_DPAD_LEFT &&
                    groups.requestFocus()
            }
        }
        // Added on every view creation. onBindingDestroyed removes it again.
        contentLayout.viewTreeObserver.addOnGlobalFocusChangeListener(focusListener)
        // Called once by hand so gridFocused reflects the current focus before any focus change
        // happens.
        focusListener.onGlobalFocusChanged(null, null)

        // With no item animator, row changes appear at once, without animation.
        grid.itemAnimator = null
    }

    /**
     * Returns true when back was consumed. Example in list mode, with the grid at position 3 and
     * row item 2 selected: the first press sets the row to item 0 and returns true, the second
     * sets the grid to 0 and returns true, and the third returns false. When the groups list has
     * focus, a press only hands focus to the grid.
     */
    override fun handleBack(): Boolean {
        val fragmentView = this.binding ?: return false
        // Any exception here, such as a failed cast or a missing holder, makes back report false.
        return runCatching {
            // True when focus is anywhere inside the groups list, not only on the list view
            // itself.
            val hasFocus = fragmentView.groups.hasFocus()
            val grid = fragmentView.grid
            if (hasFocus) {
                // The result of requestFocus becomes the return value, so back counts as consumed
                // only if the grid actually takes focus.
                grid.requestFocus()
            } else {
                // Read before any change, so the top check below uses the position the grid had
                // when back was pressed.
                val selectedPosition = grid.selectedPosition
                if (grid.columnsCount == 1) {
                    // A single column means list mode, where each row is a RowGridBinding with its
                    // own horizontal item list.
                    val holder = grid.findViewHolderForAdapterPosition(selectedPosition) as ItemBridgeAdapter.ViewHolder
                    val rowHolder = holder.viewHolder as BaseRowViewHolder<*>
                    // In list mode, first bring the focused row back to its first item.
                    if ((rowHolder.binding as RowGridBinding).items.selectedPosition > 0) {
                        (rowHolder.binding as RowGridBinding).items.selectedPosition = 0
                        return@runCatching true
                    }
                }
                // Already at the top: return false so the host handles back itself.
                if (selectedPosition <= 0) {
                    false
                } else {
                    // Back works in steps: reset the row to its first item, then jump the grid to
                    // the top, then let back through.
                    grid.selectedPosition = 0
                    true
                }
            }
        }.getOrDefault(false)
    }

    override fun onBindingDestroyed(binding: FragmentRootTvBinding) = with(binding) {
        // Saved in the view model, so the position outlives the destroyed view.
        viewModel.savedState.put(grid.selectedPosition, "selected_grid_pos")
        // Pairs with the add in onBindingCreated, so each created view has exactly one focus
        // listener.
        contentLayout.viewTreeObserver.removeOnGlobalFocusChangeListener(focusListener)
        // with(binding) returns the value of its block's last line, so Unit is returned explicitly
        // to match the hook's return type.
        Unit
    }

    override fun focusContent() {
        // Does nothing while there is no view.
        binding?.grid?.requestFocus()
    }

    fun categoryType(): Category.Type {
        // requireArguments throws IllegalStateException when the fragment was created without
        // arguments.
        val bundle = requireArguments()
        // The "type" argument is required: a missing key yields null, and the !! below throws.
        val type: Serializable? = if (!bundle.containsKey("type")) {
            null
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // On API 33 and later, a stored value of another class yields null here, and the !!
            // below then throws.
            bundle.getSerializable("type", Category.Type::class.java)
        } else {
            // Before API 33, a stored value of another type makes this cast throw
            // ClassCastException.
            bundle.getSerializable("type") as Category.Type
        }
        return type!! as Category.Type
    }

    /**
     * Applies side padding and the column count for the given layout mode.
     *
     * @param layoutMode the layout mode to apply to the grid
     */
    fun applyGridLayout(layoutMode: LayoutMode) {
        // With no view there is nothing to lay out, so the call returns without change.
        val fragmentView = this.binding ?: return
        val isGrid = layoutMode is GridMode
        // Only GridMode gets 48dp side padding; list mode is reset to none.
        val sidePadding = if (isGrid) toPx(dp(48)) else 0
        val grid = fragmentView.grid
        // The top and bottom padding keep their current values.
        grid.setPadding(sidePadding, grid.paddingTop, sidePadding, grid.paddingBottom)
        // Any other LayoutMode keeps the current column count, but its padding is still reset to
        // 0.
        when (layoutMode) {
            is GridMode -> grid.setNumColumns(5)
            ListMode -> grid.setNumColumns(1)
            else -> {}
        }
    }

    /**
     * Reads the view model and the activity state on the main thread, then launches nine
     * collectors on Dispatchers.Default. They are children of the view-lifecycle coroutine, so all
     * of them end when the view is destroyed.
     */
    override suspend fun onViewScope(scope: CoroutineScope) {
        super.onViewScope(scope)
        // resolve reads the lazy view-model delegates on the main thread.
        val model = resolve { viewModel }
        // Without a binding the flow is empty, so the grid-event collectors end at once.
        val gridEvents = binding?.grid?.positionChanges() ?: emptyFlow()
        // Read once from the view model here. collectContent then follows this flow.
        val modelState = model.content
        val state = resolve { rootState }
        // gridEvents is a cold callbackFlow given to two collectors, so collectGridEvents and
        // restoreGridPosition each register their own selection listener.
        scope.launch(Dispatchers.Default) { collectGridEvents(gridEvents) }
        scope.launch(Dispatchers.Default) { collectLayoutMode() }
        scope.launch(Dispatchers.Default) { collectRows(model) }
        scope.launch(Dispatchers.Default) { collectContent(modelState) }
        scope.launch(Dispatchers.Default) { collectRootState(model, state) }
        scope.launch(Dispatchers.Default) { collectGroups() }
        scope.launch(Dispatchers.Default) { collectSelection() }
        scope.launch(Dispatchers.Default) { collectFocus() }
        scope.launch(Dispatchers.Default) { restoreGridPosition(gridEvents) }
    }

    override fun selectedIndexFlow(): StateFlow<Int> = selectedIndex

    override fun readyFlow(): Flow<Boolean> = ready

    /**
     * Any focus change in the view tree recomputes whether focus lies inside the grid. With no
     * view, it reports false.
     */
    val focusListener = ViewTreeObserver.OnGlobalFocusChangeListener { _, _ ->
        gridFocused.value = binding?.grid?.hasFocus() == true
    }

    companion object {
        val noOpListener = NoOpListener()

        /**
         * Changes the grid's window alignment on Amazon, ONN, television and non-touch devices.
         */
        private fun tvHomeAlign(grid: BaseGridView) {
            val config = grid.resources.configuration
            val isAmazonBox = "Amazon".equals(Build.MANUFACTURER, ignoreCase = true)
            // Any one of the four checks is enough. The UI mode is masked to its type bits first,
            // so night mode and other flags do not affect the comparison.
            if (isAmazonBox || VerticalGrid.isOnn() ||
                (config.uiMode and Configuration.UI_MODE_TYPE_MASK) == Configuration.UI_MODE_TYPE_TELEVISION ||
                config.touchscreen == Configuration.TOUCHSCREEN_NOTOUCH
            ) {
                // With no-edge alignment, the selected item stays at the window offset even near
                // either end of the list.
                grid.windowAlignment = BaseGridView.WINDOW_ALIGN_NO_EDGE
                grid.itemAlignmentOffsetPercent = 50f
                // Amazon and ONN devices always keep the centred 50% offset, whatever their screen
                // shape.
                val windowOffset = if (!isAmazonBox && !VerticalGrid.isOnn()) {
                    val widthDp = config.screenWidthDp
                    val heightDp = config.screenHeightDp
                    // Height 0 or less means unknown and gets 65%. Otherwise 65% applies at an
                    // aspect ratio of 8:5 or wider: 960x540 dp gives 4800 >= 4320, so 65%, while
                    // 800x600 dp gives 4000 < 4800, so 50%.
                    if (heightDp <= 0 || widthDp * 5 >= heightDp * 8) 65f else 50f
                } else {
                    50f
                }
                grid.windowAlignmentOffsetPercent = windowOffset
            }
        }
    }
}
