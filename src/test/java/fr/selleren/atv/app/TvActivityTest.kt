package fr.selleren.atv.app

import android.view.ViewGroup
import androidx.core.view.children
import app.scenes.RootScreenFragment
import com.dcsapp.tvt.R
import home.HomeFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-television")
class TvActivityTest {
    @Test
    fun startsOnHomeWithTabsAndTheRootGrid() {
        val activity = launch()
        val home = activity.shown as HomeFragment
        val tabs = activity.findViewById<ViewGroup>(R.id.tabs)!!
        assertEquals(listOf("Home", "Live TV", "Movies", "Series"), tabs.texts())
        val root = home.childFragmentManager.findFragmentById(R.id.content) as RootScreenFragment
        assertSame(root.binding!!.grid, activity.findViewById(R.id.grid))
        println(activity.window.decorView.texts())
    }
}
