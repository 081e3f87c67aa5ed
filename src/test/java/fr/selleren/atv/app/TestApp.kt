package fr.selleren.atv.app

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.children
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import androidx.test.platform.app.InstrumentationRegistry
import com.dcsapp.tvt.R
import java.time.Duration
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** Starts TvActivity as the launcher does, with an optional "route" extra, and lets it settle. */
fun launch(route: String? = null): TvActivity {
    val intent = Intent(Intent.ACTION_MAIN).putExtra("route", route)
    InstrumentationRegistry.getInstrumentation().setInTouchMode(false)
    return Robolectric.buildActivity(TvActivity::class.java, intent).setup().get().also { settle() }
}

/** Runs the main looper, animations included, while work on other threads comes back. */
fun settle() = repeat(20) {
    Thread.sleep(5)
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
}

/** The destination the navigation host shows. */
val TvActivity.shown: Fragment
    get() = (supportFragmentManager.findFragmentById(R.id.nav_host) as NavHostFragment).childFragmentManager.fragments.last()

/** The texts of the shown text views, in layout order. */
fun View.texts(): List<String> = when {
    !isShown -> emptyList()
    this is TextView -> listOf(text.toString())
    this is ViewGroup -> children.flatMap { it.texts() }.toList()
    else -> emptyList()
}
