/*
 * Presents Category items as plain focusable TextViews in a leanback list. The category the user
 * lands on is reported through onSelect both on click and on gaining focus, so D-pad movement
 * alone selects a group.
 */
package app.channels

import android.view.ViewGroup
import android.widget.TextView
import androidx.leanback.widget.Presenter
import com.dcsapp.tvt.R
import fr.selleren.common.entities.Category
import kotlinx.coroutines.flow.StateFlow

/**
 * Shows a Category's name. Focusing or clicking an item calls onSelect with its category.
 */
class GroupPresenter(private val onSelect: (Category) -> Unit, mode: StateFlow<LayoutMode>) : Presenter() {
    /**
     * The view is built in code, and its padding is in raw pixels, not dp.
     */
    override fun onCreateViewHolder(parent: ViewGroup) = ViewHolder(TextView(parent.context).apply {
        isFocusable = true
        setBackgroundResource(R.drawable.card_bg)
        setPadding(24, 16, 24, 16)
    })

    override fun onBindViewHolder(viewHolder: ViewHolder, item: Any?) {
        // Any item other than a Category throws ClassCastException.
        val category = item as Category
        val view = viewHolder.view as TextView
        view.text = category.name
        // Both listeners are replaced on every bind, so a recycled view always reports the
        // category it currently shows.
        view.setOnClickListener { onSelect(category) }
        view.setOnFocusChangeListener { _, hasFocus -> if (hasFocus) onSelect(category) }
    }

    override fun onUnbindViewHolder(viewHolder: ViewHolder) {}
}
