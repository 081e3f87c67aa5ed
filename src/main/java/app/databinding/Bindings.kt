/*
 * Builds binding objects for five layouts. Each inflate call inflates its layout without attaching
 * it, adds it to the parent only when attachToParent is true (which then needs a non-null parent),
 * and passes the root to bind. bind looks up every child view by id, and each binding holds the
 * root and its children so fragments and presenters reach them without repeated lookups.
 */
package app.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.leanback.widget.HorizontalGridView
import androidx.leanback.widget.VerticalGridView
import androidx.viewbinding.ViewBinding
import com.dcsapp.tvt.R
import fr.selleren.atv.ui.views.GainFocusLayout
import fr.selleren.atv.ui.views.VerticalGrid

// Hand-written view bindings in the shape of generated ones: one field a view id.

private fun LayoutInflater.inflateLayout(layout: Int, parent: ViewGroup?, attachToParent: Boolean): View =
    inflate(layout, parent, false).also { if (attachToParent) parent!!.addView(it) }

/**
 * Throws NullPointerException when the id is absent, so a layout lacking a view fails as soon as
 * bind runs.
 */
private fun <T : View> View.find(id: Int): T = findViewById<T>(id)!!

/**
 * Holds the browse screen's groups list, rows grid, header button, grid title, the content layout
 * that passes its focus on, and the hint.
 */
class FragmentRootTvBinding(
    private val rootView: View,
    val groups: VerticalGridView,
    val grid: VerticalGrid,
    val headerButton: Button,
    val gridTitle: TextView,
    val contentLayout: GainFocusLayout,
    val hint: TextView
) : ViewBinding {
    override fun getRoot() = rootView

    companion object {
        /**
         * The parent supplies layout params even when the view is not attached to it.
         */
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            bind(inflater.inflateLayout(R.layout.fragment_root_tv, parent, attachToParent))

        fun bind(view: View) = FragmentRootTvBinding(
            view, view.find(R.id.groups), view.find(R.id.grid), view.find(R.id.headerButton),
            view.find(R.id.gridTitle), view.find(R.id.contentLayout), view.find(R.id.hint)
        )
    }
}

class FragmentHomeBinding(private val rootView: GainFocusLayout, val grid: VerticalGrid, val focusAnchor: GainFocusLayout) : ViewBinding {
    override fun getRoot() = rootView

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            bind(inflater.inflateLayout(R.layout.fragment_home, parent, attachToParent))

        /**
         * The root itself serves as focusAnchor. bind throws ClassCastException unless the root is
         * a GainFocusLayout.
         */
        fun bind(view: View) = FragmentHomeBinding(view as GainFocusLayout, view.find(R.id.grid), view)
    }
}

/**
 * One list-mode row, made of a title and a horizontal item list. handleBack reads and resets
 * items.selectedPosition.
 */
class RowGridBinding(private val rootView: View, val title: TextView, val items: HorizontalGridView) : ViewBinding {
    override fun getRoot() = rootView

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            bind(inflater.inflateLayout(R.layout.row_grid, parent, attachToParent))

        fun bind(view: View) = RowGridBinding(view, view.find(R.id.title), view.find(R.id.items))
    }
}

/**
 * Has the same shape as RowGridBinding but for the grid_row layout, with its list under rowList.
 */
class GridRowHolder(private val rootView: View, val title: TextView, val rowList: HorizontalGridView) : ViewBinding {
    override fun getRoot() = rootView

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            bind(inflater.inflateLayout(R.layout.grid_row, parent, attachToParent))

        fun bind(view: View) = GridRowHolder(view, view.find(R.id.title), view.find(R.id.rowList))
    }
}

/**
 * The root must be a TextView, because CardPresenter writes the item title straight into it.
 */
class AdaptiveChannelCardBinding(private val rootView: TextView) : ViewBinding {
    override fun getRoot() = rootView

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            bind(inflater.inflateLayout(R.layout.adaptive_channel_card, parent, attachToParent))

        /**
         * bind casts the root, so a layout whose root is not a TextView throws ClassCastException
         * here.
         */
        fun bind(view: View) = AdaptiveChannelCardBinding(view as TextView)
    }
}

class RegularChannelCardBinding(private val rootView: TextView) : ViewBinding {
    override fun getRoot() = rootView

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            bind(inflater.inflateLayout(R.layout.regular_channel_card, parent, attachToParent))

        fun bind(view: View) = RegularChannelCardBinding(view as TextView)
    }
}
