/*
 * Robolectric tests of the home rows at a 960×540 landscape television size. They cover the row
 * order, the stored watchlist adding and removing its row, the tab bar hiding as the row selection
 * moves, and back stepping out of a row.
 */
package fr.selleren.atv.app

import android.content.Context
import android.view.View
import androidx.leanback.widget.HorizontalGridView
import app.rows.RowData
import app.scenes.RootScreenFragment
import com.dcsapp.tvt.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-television")
class HomeRowsTest {
    /**
     * JUnit makes a new instance per test, so each test launches its own activity and clicks tab
     * 0.
     */
    private val activity = launch()
    private val root = activity.tab(0) as RootScreenFragment
    private val grid = root.binding!!.grid

    @Test
    fun showsRecentlyAddedNewestFirstThenTheLiveCategories() {
        // The three live category rows follow Recently added, with no watchlist row while nothing
        // is stored.
        assertEquals(listOf("Recently added", "News", "Sports", "Music"), root.rowAdapter.titles())
        assertEquals("Quiet Streets", (root.rowAdapter.get(0) as RowData).items[0].title)
    }

    @Test
    fun theStoredWatchlistAddsItsRowAboveAndKeepsTheSelectedRow() {
        val watchlist = activity.getSharedPreferences("watchlist", Context.MODE_PRIVATE)
        // The test's only input is the stored id set. settle gives the background loaders time to
        // reach the adapter.
        watchlist.edit().putStringSet("ids", setOf("101", "402")).commit()
        settle()
        assertEquals(listOf("My watchlist", "Recently added"), root.rowAdapter.titles().take(2))
        assertEquals(listOf("World News 24", "Steel Harbor"), (root.rowAdapter.get(0) as RowData).items.map { it.title })
        // The new row goes in above, so the grid's selection moves from 0 to 1 and stays on
        // Recently added.
        assertEquals(1, grid.selectedPosition)
        watchlist.edit().putStringSet("ids", emptySet()).commit()
        settle()
        assertEquals("Recently added", root.rowAdapter.titles()[0])
    }

    @Test
    fun aRowBelowTheFirstHidesTheMenuAndTheFirstShowsIt() {
        val menu = activity.findViewById<View>(R.id.tabs)!!.parent as View
        // Setting the selection programmatically is enough for the home bar to react after settle.
        grid.selectedPosition = 1
        settle()
        assertEquals(-menu.height.toFloat(), menu.translationY)
        grid.selectedPosition = 0
        settle()
        assertEquals(0f, menu.translationY)
    }

    @Test
    fun backStepsToTheRowsFirstCardThenTheFirstRowThenLeaves() {
        grid.selectedPosition = 1
        settle()
        // Row 1's card list has the rowList id. Selecting card 2 gives back something to undo.
        val row = grid.layoutManager!!.findViewByPosition(1)!!.findViewById<HorizontalGridView>(R.id.rowList)!!
        row.selectedPosition = 2
        settle()
        // The first back resets the row to card 0, the second selects row 0, and only the third
        // finishes the activity.
        activity.onBackPressedDispatcher.onBackPressed()
        assertEquals(0, row.selectedPosition)
        activity.onBackPressedDispatcher.onBackPressed()
        assertEquals(0, grid.selectedPosition)
        assertEquals(false, activity.isFinishing)
        activity.onBackPressedDispatcher.onBackPressed()
        assertEquals(true, activity.isFinishing)
    }
}
