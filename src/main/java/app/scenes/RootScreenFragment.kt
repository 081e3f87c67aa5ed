/*
 * Shows the home screen as a Leanback vertical grid of rows, with one ArrayObjectAdapter holding
 * RowData and SecondaryRowData items drawn by per-class presenters. Once the binding exists, the
 * grid is wired to that adapter and aligned for the device. When the view scope starts, four
 * coroutines on the default dispatcher follow screen state and grid selection. The focused row
 * index goes to the browse host as a state flow, and back presses move focus toward the first item
 * before letting the press through.
 */
package app.scenes

import android.content.res.Configuration
import android.os.Build
import androidx.fragment.app.activityViewModels
import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.BaseGridView
import androidx.leanback.widget.ClassPresenterSelector
import androidx.leanback.widget.ItemBridgeAdapter
import app.base.ViewBindingFragment
import app.base.ViewUtils
import app.screens.BrowseHost
import app.screens.RowsBridgeAdapter
import app.databinding.FragmentHomeBinding
import app.databinding.GridRowHolder
import app.lambdas.IndexedCallback
import app.lambdas.IndexedFlow
import app.presenters.BaseRowViewHolder
import app.presenters.RowDataPresenter
import app.presenters.SecondaryRowDataPresenter
import app.rows.RowData
import app.rows.SecondaryRowData
import fr.selleren.atv.scenes.root.RootScreenState
import fr.selleren.atv.ui.views.VerticalGrid
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.launch

class RootScreenFragment : ViewBindingFragment<FragmentHomeBinding>(
    FragmentHomeInflater
), BrowseHost {
    /**
     * Starts at -1, below any row index; selectedIndexFlow hands out this same flow.
     */
    val mutableRowFocusIndex = MutableStateFlow(-1)

    val rowFocusFlow: Flow<*> = IndexedFlow(
        mutableRowFocusIndex,
        27
    )

    val selectedRow = MutableStateFlow<Any?>(null)

    val viewModel: RootScreenState by activityViewModels()

    /**
     * Set once in init, before any view exists, so onBindingCreated can attach it to the grid.
     */
    internal val rowAdapter: ArrayObjectAdapter

    init {
        val selector = ClassPresenterSelector().apply {
            addClassPresenter(RowData::class.java, RowDataPresenter())
            addClassPresenter(SecondaryRowData::class.java, SecondaryRowDataPresenter())
        }
        rowAdapter = ArrayObjectAdapter(
            selector
        )
    }

    override fun selectedIndexFlow(): StateFlow<Int> = mutableRowFocusIndex

    override fun readyFlow(): Flow<*> = rowFocusFlow

    override suspend fun onViewScope(scope: CoroutineScope) {
        val state: RootScreenState = ViewUtils.runScoped(ScreenStateLoader(this))
        val grid = binding?.grid
        // With no binding the selection flow is empty, so both selection coroutines get a flow
        // that emits nothing.
        val gridSelection: Flow<*> = if (grid != null) ViewUtils.selectionChanges(grid) else emptyFlow<Nothing>()
        val dispatcher = Dispatchers.Default
        // Each coroutine is a child of the given scope and is cancelled with it.
        scope.launch(dispatcher, block = GridSelectionCollector(gridSelection, this))
        scope.launch(dispatcher, block = ScreenStateCollector(state, this))
        scope.launch(dispatcher, block = RootScreenCollector(this))
        scope.launch(dispatcher, block = GridSelectionHandler(gridSelection, this))
    }

    /**
     * If the focused row's inner list is on item 3, it moves to 0 and the press is consumed. If
     * that list is already at 0 and the grid is on row 2, the grid goes to row 0. If the grid is
     * on row 0, this returns false.
     */
    override fun handleBack(): Boolean {
        val bind = binding ?: return false
        val grid = bind.grid
        // A missing view holder or a holder of another type throws inside runCatching, which turns
        // the result into false.
        return runCatching {
            val idx = grid.getSelectedPosition()
            val adapterBridge = grid.findViewHolderForAdapterPosition(idx) as ItemBridgeAdapter.ViewHolder
            val baseRowHolder = adapterBridge.viewHolder as BaseRowViewHolder<*>
            val nvBind = baseRowHolder.binding as GridRowHolder
            if (nvBind.rowList.getSelectedPosition() > 0) {
                nvBind.rowList.setSelectedPosition(0)
                true
            } else if (idx <= 0) {
                false
            } else {
                grid.setSelectedPosition(0)
                true
            }
        }.getOrDefault(false)
    }

    override fun onBindingCreated(view: FragmentHomeBinding) {
        view.focusAnchor.setOnGainFocus(IndexedCallback(view, 18))
        val gridAdapter =
            RowsBridgeAdapter(view.grid.recycledViewPool, rowAdapter)
        view.grid.setAdapter(gridAdapter)
        view.grid.setSaveChildrenPolicy(BaseGridView.SAVE_ON_SCREEN_CHILD)
        // Leanback window alignment 2 is the high edge. tvHomeAlign may override it, so it must
        // run after.
        view.grid.setWindowAlignment(BaseGridView.WINDOW_ALIGN_HIGH_EDGE)
        view.grid.setItemAlignmentOffsetPercent(50.0f)
        view.grid.setWindowAlignmentOffsetPercent(50.0f)
        tvHomeAlign(view.grid)
        view.grid.mobileHome = true
        // A null animator turns off item change animations.
        view.grid.setItemAnimator(null)
    }

    // On Amazon and Onn devices, TVs and non-touch screens the focused row is kept at a fixed offset.
    private fun tvHomeAlign(grid: BaseGridView) {
        val cfg = grid.getResources().getConfiguration()
        val isAmazonOrOnn = "Amazon".equals(Build.MANUFACTURER, true) || VerticalGrid.isOnn()
        if (!isAmazonOrOnn && (cfg.uiMode and Configuration.UI_MODE_TYPE_MASK) != Configuration.UI_MODE_TYPE_TELEVISION &&
            cfg.touchscreen != Configuration.TOUCHSCREEN_NOTOUCH) return
        grid.setWindowAlignment(BaseGridView.WINDOW_ALIGN_NO_EDGE)
        grid.setItemAlignmentOffsetPercent(50.0f)
        // Amazon and Onn always get 50%. Elsewhere, a 1280x720 dp screen gives 6400 >= 5760, so
        // 65%. A 960x720 screen gives 4800 < 5760, so 50%. An unknown height of 0 gives 65%.
        grid.setWindowAlignmentOffsetPercent(if ("Amazon".equals(Build.MANUFACTURER, true) || VerticalGrid.isOnn()) 50f else
            if (cfg.screenHeightDp <= 0 || cfg.screenWidthDp * 5 >= cfg.screenHeightDp * 8) 65f else 50f)
    }

    /**
     * removeAllViewsInLayout detaches the grid's rows without requesting a new layout.
     */
    override fun onBindingDestroyed(view: FragmentHomeBinding) = view.grid.removeAllViewsInLayout()

    override fun focusContent() {
        // Does nothing when the view is not bound.
        binding?.grid?.requestFocus()
    }

}
