/*
 * Robolectric tests of TvActivity at television size. They check the starting home screen, route
 * extras at launch and on a new intent, taps and drags on the Live TV groups, the hint's focus
 * handling, and the hidden menu coming back on a touch near the top. They also check the player's
 * screen-fit dialog and the window-focus log and immersive flags.
 */
package fr.selleren.atv.app

import android.app.AlertDialog
import android.content.Intent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import app.browse.VodBrowseTabFragment
import app.scenes.RootScreenFragment
import com.dcsapp.tvt.R
import fr.selleren.atv.exo_player.MyExoPlayerView
import fr.selleren.atv.scenes.live.LiveTvFragment
import home.HomeFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowLog
import search.SearchFragment

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-television")
class TvActivityTest {
    /**
     * Lazy, so tests that launch their own activity with a route never build this default one.
     */
    private val activity by lazy { launch() }

    @Test
    fun startsOnHomeWithTabsAndTheRootGrid() {
        val home = activity.shown as HomeFragment
        assertEquals(listOf("Home", "Live TV", "Movies", "Series"), activity.findViewById<View>(R.id.tabs)!!.texts())
        val root = home.childFragmentManager.findFragmentById(R.id.content) as RootScreenFragment
        // An identity check: the root fragment's grid is the first view with the grid id found
        // from the activity.
        assertTrue(root.binding!!.grid === activity.findViewById(R.id.grid))
    }

    @Test
    fun aRouteExtraOpensItsDestinationAtLaunchAndAsANewIntent() {
        // Route names are lowercase screen names, such as search and livetv.
        assertTrue(launch("search").shown is SearchFragment)
        val controller = Robolectric.buildActivity(TvActivity::class.java).setup()
        // A running activity must also navigate when it gets a new intent. settle lets the
        // navigation finish.
        controller.newIntent(Intent().putExtra("route", "livetv"))
        settle()
        assertTrue(controller.get().shown is LiveTvFragment)
    }

    /**
     * The +h200dp qualifier shortens the screen to 200dp so the groups list has room to scroll.
     */
    @Test
    @Config(qualifiers = "+h200dp")
    fun aTapOnAGroupShowsItsChannelsAndADragScrollsTheGroups() {
        val live = activity.tab(1) as VodBrowseTabFragment
        val groups = live.binding!!.groups
        // DOWN then UP on the second group acts as a tap and selects its channels.
        activity.touch(groups.getChildAt(1), MotionEvent.ACTION_DOWN)
        activity.touch(groups.getChildAt(1), MotionEvent.ACTION_UP)
        settle()
        // The grid then holds only the tapped group's channels.
        assertEquals(listOf("Football Live", "Tennis Center"), live.rowsAdapter.titles())
        val first = groups.getChildAt(0)
        val top = first.top
        activity.touch(first, MotionEvent.ACTION_DOWN)
        // A 40 px upward move scrolls the list at once, with no settle, so the first group's top
        // falls by exactly 40.
        activity.touch(first, MotionEvent.ACTION_MOVE, -40)
        assertEquals(top - 40, first.top)
    }

    @Test
    fun aTapOnTheHintFocusesTheGroups() {
        val view = (activity.tab(1) as VodBrowseTabFragment).binding!!
        // The DOWN is consumed but focus stays on the grid. Only the UP moves focus to the groups.
        assertTrue(activity.touch(view.hint, MotionEvent.ACTION_DOWN))
        assertTrue(view.grid.hasFocus())
        activity.touch(view.hint, MotionEvent.ACTION_UP)
        assertTrue(view.groups.hasFocus())
    }

    @Test
    fun aTouchAtTheTopShowsTheHiddenMenu() {
        val menu = activity.findViewById<View>(R.id.tabs)!!.parent as View
        (activity.tab(0) as RootScreenFragment).binding!!.grid.selectedPosition = 1
        // After settle, row 1 has faded the menu fully out.
        settle()
        assertEquals(0f, menu.alpha)
        // A DOWN at y = 10, inside the top strip, brings the menu back straight away, without
        // settle.
        activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100f, 10f, 0))
        assertEquals(0f, menu.translationY)
        assertEquals(1f, menu.alpha)
    }

    @Test
    fun theScreenFitDialogSetsFillThenZoom() {
        // A local launch at livetv, so the lazy activity is never built.
        val activity = launch("livetv")
        val player = activity.findViewById<MyExoPlayerView>(R.id.playerView)!!
        // The screen-fit button is the player's second sibling.
        val button = (player.parent as ViewGroup).getChildAt(1)
        button.performClick()
        // Choosing item 1 gives resize mode 3. Reopening shows item 1 checked, and item 2 then
        // gives mode 4.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1)
        assertEquals(3, player.resizeMode)
        button.performClick()
        val dialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        assertEquals(1, dialog.listView.checkedItemPosition)
        shadowOf(dialog).clickOnItem(2)
        assertEquals(4, player.resizeMode)
    }

    @Test
    fun logsTheDeviceKindAndGoesImmersive() {
        // Declaring the leanback feature is what the window-focus handler is expected to report as
        // a TV device under the checked log tag.
        shadowOf(RuntimeEnvironment.getApplication().packageManager).setSystemFeature("android.software.leanback", true)
        activity.onWindowFocusChanged(true)
        assertEquals("Android TV / Google TV", ShadowLog.getLogsForTag("TvTNexTTvUniversal").last().msg)
        // Window focus must leave exactly this system UI visibility value on the decor view.
        assertEquals(5894, activity.window.decorView.systemUiVisibility)
    }
}
