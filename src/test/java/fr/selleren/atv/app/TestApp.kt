/*
 * Helpers for the Robolectric tests. launch builds and settles TvActivity, and settle drains the
 * main looper while background coroutines finish. The extensions find the shown destination and
 * tab fragment, collect visible texts and row titles, and send touches. Tests usually call launch,
 * then tab or touch, then settle before asserting.
 */
package fr.selleren.atv.app

import android.content.Intent
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.children
import androidx.fragment.app.Fragment
import androidx.leanback.widget.ObjectAdapter
import androidx.lifecycle.ViewModelProvider.AndroidViewModelFactory
import androidx.navigation.fragment.NavHostFragment
import androidx.test.platform.app.InstrumentationRegistry
import app.rows.RowData
import app.rows.RowItem
import com.dcsapp.tvt.R
import java.time.Duration
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers

/** Starts TvActivity as the launcher does, with an optional "route" extra, and lets it settle. */
fun launch(route: String? = null): TvActivity {
    // Out of touch mode, views take focus from requestFocus and key events, as they do with a
    // remote.
    InstrumentationRegistry.getInstrumentation().setInTouchMode(false)
    // The factory keeps the first test's Application; each test has its own.
    ReflectionHelpers.setStaticField(AndroidViewModelFactory::class.java, "sInstance", null)
    // A null route is stored as null, so getStringExtra gives null and no route is opened.
    val intent = Intent(Intent.ACTION_MAIN).putExtra("route", route)
    // setup runs create, start, postCreate, resume and visible. settle then lets the first rows
    // arrive.
    return Robolectric.buildActivity(TvActivity::class.java, intent).setup().get().also { settle() }
}

/** Runs the main looper, animations included, while work on other threads comes back. */
fun settle() = repeat(25) {
    // The real sleep lets Dispatchers.Default threads post back. 25 rounds give about 500 ms of
    // real waiting and 1250 ms of looper time.
    Thread.sleep(20)
    // idleFor also advances the clock, so delayed posts and animations finish.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
}

/** The destination the navigation host shows. */
val TvActivity.shown: Fragment
    get() = (supportFragmentManager.findFragmentById(R.id.nav_host) as NavHostFragment).childFragmentManager.fragments.last()

/** Clicks the home tab and gives the fragment it shows. */
fun TvActivity.tab(index: Int): Fragment {
    // A click, not focus, is what switches tabs.
    findViewById<ViewGroup>(R.id.tabs)!!.getChildAt(index).performClick()
    settle()
    // The tab's fragment sits in the home fragment's content container.
    return shown.childFragmentManager.findFragmentById(R.id.content)!!
}

/** The texts of the shown text views, in layout order. */
fun View.texts(): List<String> = when {
    // A hidden view adds nothing, and neither does any view below it.
    !isShown -> emptyList()
    this is TextView -> listOf(text.toString())
    this is ViewGroup -> children.flatMap { it.texts() }.toList()
    else -> emptyList()
}

/** The titles of the adapter's rows or cards. */
fun ObjectAdapter.titles() = (0 until size()).map { (get(it) as? RowData)?.title ?: (get(it) as RowItem).title }

/** Sends a touch at the view's centre, moved by dy. */
fun TvActivity.touch(view: View, action: Int, dy: Int = 0): Boolean {
    // The centre in screen coordinates is left + width/2 and top + height/2, with dy added to y.
    val at = IntArray(2).also { view.getLocationOnScreen(it) }
    // Down and event times are both 0, and meta state is 0. Callers send DOWN, MOVE and UP as
    // separate events.
    val event = MotionEvent.obtain(0, 0, action, at[0] + view.width / 2f, at[1] + view.height / 2f + dy, 0)
    return dispatchTouchEvent(event)
}
