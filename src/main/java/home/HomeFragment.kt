/*
 * Shows the home tab bar and swaps the content below it. Each tab keeps one child fragment, which
 * is detached while hidden. The bar follows the shown tab's selected row and waits until that tab
 * is ready before focusing its content.
 */
package home

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.core.view.children
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import app.browse.VodBrowseTabFragment
import app.scenes.RootScreenFragment
import app.screens.BrowseHost
import com.dcsapp.tvt.R
import fr.selleren.common.entities.Category
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

class HomeFragment : Fragment(R.layout.home) {
    /**
     * A fragment field that outlives the view, so a rebuilt view reopens the last tab.
     */
    private var shownTab = 0
    private var tabJob: Job? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<ViewGroup>(R.id.tabs)!!.children.forEachIndexed { index, tab ->
            tab.setOnClickListener { show(index) }
        }
        show(shownTab)
    }

    private fun show(index: Int) {
        shownTab = index
        val fragments = childFragmentManager
        val shown = fragments.findFragmentById(R.id.content)
        // Tab 0 shows the root rows, and tab n gets Category.Type n-1: 1 is LIVE, 2 MOVIE, 3
        // SERIES. A fifth tab would index past the enum.
        val tab = fragments.findFragmentByTag("tab$index") ?: if (index == 0) RootScreenFragment() else
            VodBrowseTabFragment().apply { arguments = bundleOf("type" to Category.Type.values()[index - 1]) }
        if (tab != shown) fragments.beginTransaction().apply {
            shown?.let { detach(it) }
            if (tab.isDetached) attach(tab) else add(R.id.content, tab, "tab$index")
        }.commitNow()
        // Every tab fragment must implement BrowseHost, or this cast throws.
        val host = tab as BrowseHost
        val menu = requireView().findViewById<View>(R.id.tabs)!!.parent as View
        // Cancels the earlier tab's collectors so that only the shown tab moves the bar.
        tabJob?.cancel()
        tabJob = viewLifecycleOwner.lifecycleScope.launch {
            launch {
                host.selectedIndexFlow().collect { row ->
                    val hidden = row > 0
                    // For example, row 2 slides the bar up by its own height and fades it to 0,
                    // while row 0 restores both.
                    menu.animate().translationY(if (hidden) -menu.height.toFloat() else 0f).alpha(if (hidden) 0f else 1f)
                }
            }
            host.readyFlow().first { it == true }
            host.focusContent()
        }
    }
}
