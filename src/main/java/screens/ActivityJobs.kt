/*
 * Three activity jobs, each a suspend function taking a CoroutineScope. The init job installs a
 * back handler that offers back to the screen holding focus first. The created and new-intent jobs
 * open the destination named by an intent's route extra.
 */
package screens

import android.content.Intent
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.navigation.fragment.NavHostFragment
import app.screens.BrowseHost
import com.dcsapp.tvt.R
import kotlinx.coroutines.CoroutineScope

/** Opens the destination that the intent's extra "route" names, if the graph has it. */
private fun route(activity: AppCompatActivity, intent: Intent) {
    // With no extra, nothing is navigated.
    val route = intent.getStringExtra("route") ?: return
    val host = activity.supportFragmentManager.findFragmentById(R.id.nav_host) as NavHostFragment
    val controller = host.navController
    // findNode returns null for a route that isn't in the graph, so unknown names are ignored
    // rather than passed to navigate.
    if (controller.graph.findNode(route) != null) controller.navigate(route)
}

class ActivityInitJob(private val activity: AppCompatActivity) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val dispatcher = activity.onBackPressedDispatcher
        // Passing the activity as owner ties the callback to its lifecycle.
        dispatcher.addCallback(activity, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                val focused = activity.window.decorView.findFocus()
                // findFragment throws for a view that belongs to no fragment. runCatching turns
                // that into null, and back then passes on.
                val screen = focused?.let { runCatching { FragmentManager.findFragment<Fragment>(it) }.getOrNull() }
                if ((screen as? BrowseHost)?.handleBack() == true) return
                // Lets back through to the navigation host or the activity.
                isEnabled = false
                dispatcher.onBackPressed()
                // Re-enabled so the next back press reaches this handler again. Without the
                // disable above, the nested onBackPressed would call this same callback again.
                isEnabled = true
            }
        })
    }
}

class ActivityCreatedJob(private val activity: AppCompatActivity) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = route(activity, activity.intent)
}

class NewIntentJob(private val intent: Intent, private val activity: AppCompatActivity) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Stored first, so later reads of activity.intent see the new extras.
        activity.intent = intent
        route(activity, intent)
    }
}
