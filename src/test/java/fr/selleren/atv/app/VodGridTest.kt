/*
 * Robolectric tests of the Movies and Live TV tabs. Movies use a one-column list of rows, and Live
 * TV a five-column grid of the focused group's channels. The tests also cover left and right focus
 * moves, each step handleBack takes, restoring the saved grid position, and failure without a type
 * argument.
 */
package fr.selleren.atv.app

import android.os.Bundle
import android.view.KeyEvent
import androidx.leanback.widget.HorizontalGridView
import app.browse.VodBrowseTabFragment
import com.dcsapp.tvt.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-television")
class VodGridTest {
    /**
     * Lazy, so the activity is built on the first open and shared within one test.
     */
    private val activity by lazy { launch() }

    /**
     * Tab 1 is Live TV and tab 2 is Movies, following the home tab order.
     */
    private fun open(tab: Int) = activity.tab(tab) as VodBrowseTabFragment

    @Test
    fun moviesListTheRootRowsThenOneRowPerCategoryInOneColumn() {
        val movies = open(2)
        // The four root rows, Recently added plus the live categories, come before the movie
        // categories Action and Comedy.
        assertEquals(listOf("Recently added", "News", "Sports", "Music", "Action", "Comedy"), movies.rowsAdapter.titles())
        assertEquals(1, movies.binding!!.grid.columnsCount)
        // The groups column stays hidden in list mode.
        assertFalse(movies.binding!!.groups.isShown)
    }

    @Test
    fun liveTvShowsTheFocusedGroupsChannelsInFiveColumns() {
        val live = open(1)
        val groups = live.binding!!.groups
        assertEquals(listOf("News", "Sports", "Music"), groups.texts())
        // The grid has five columns, and until another group is focused it shows the first group's
        // channels.
        assertEquals(5, live.binding!!.grid.columnsCount)
        assertEquals(listOf("World News 24", "Business Today", "Local Report"), live.rowsAdapter.titles())
        // Focus alone changes the group, with no click.
        groups.getChildAt(1).requestFocus()
        settle()
        assertEquals(listOf("Football Live", "Tennis Center"), live.rowsAdapter.titles())
    }

    @Test
    fun leftMovesFocusToTheGroupsAndRightBackToTheGrid() {
        val view = open(1).binding!!
        assertTrue(view.grid.hasFocus())
        activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT))
        assertTrue(view.groups.hasFocus())
        activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT))
        assertTrue(view.grid.hasFocus())
    }

    @Test
    fun backStepsFromRowAndGroupsToTheGridThenToItsFirstRowThenLeaves() {
        val movies = open(2)
        // Movies rows keep their cards in the items view. Selecting card 1 gives back something to
        // undo.
        val row = movies.binding!!.grid.layoutManager!!.findViewByPosition(0)!!.findViewById<HorizontalGridView>(R.id.items)!!
        row.selectedPosition = 1
        // handleBack returns true while it still has a step to take.
        assertTrue(movies.handleBack())
        assertEquals(0, row.selectedPosition)
        val live = open(1)
        val view = live.binding!!
        // With focus on the groups, back returns focus to the grid.
        view.groups.requestFocus()
        assertTrue(live.handleBack())
        assertTrue(view.grid.hasFocus())
        view.grid.selectedPosition = 2
        // From row 2, back selects row 0. With nothing left to do it returns false, so back can
        // leave.
        assertTrue(live.handleBack())
        assertEquals(0, view.grid.selectedPosition)
        assertFalse(live.handleBack())
    }

    @Test
    fun theSavedGridPositionIsSelectedWhenTheViewIsMadeAgain() {
        val movies = open(2)
        // settle lets the selection reach the fragment before the tab is left.
        movies.binding!!.grid.selectedPosition = 4
        settle()
        // Leaving the tab puts the selection into saved state under selected_grid_pos.
        activity.tab(0)
        assertEquals(4, movies.viewModel.savedState.get<Int>("selected_grid_pos"))
        // When the view is made again, it selects whatever the saved state holds, here 3.
        movies.viewModel.savedState["selected_grid_pos"] = 3
        assertEquals(3, open(2).binding!!.grid.selectedPosition)
    }

    @Test(expected = NullPointerException::class)
    fun aFragmentWithoutTypeFails() {
        // Without a type argument, categoryType throws NullPointerException.
        VodBrowseTabFragment().apply { arguments = Bundle() }.categoryType()
    }
}
