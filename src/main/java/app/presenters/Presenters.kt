/*
 * Leanback presenters for the browse rows. CardPresenter writes a RowItem's title into a card
 * binding, and RowPresenter draws a RowData as a titled horizontal list whose cards come from an
 * inner presenter. RowPresenterSelector picks the row presenter for RowData and the card presenter
 * for anything else. Every view holder is a BaseRowViewHolder that keeps its binding, so bind code
 * and handleBack reach child views directly.
 */
package app.presenters

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.ItemBridgeAdapter
import androidx.leanback.widget.Presenter
import androidx.leanback.widget.PresenterSelector
import androidx.viewbinding.ViewBinding
import app.channels.AdaptiveChannelCardInflater
import app.channels.RegularChannelCardAltInflater
import app.channels.RegularChannelCardInflater
import app.databinding.GridRowHolder
import app.databinding.RowGridBinding
import app.rows.RowData
import app.rows.RowItem

/**
 * Matches the shape of the bindings' inflate functions, so a companion's inflate can be passed as
 * a function reference.
 */
typealias Inflater<B> = (LayoutInflater, ViewGroup?, Boolean) -> B

/**
 * Keeps the binding next to the root view. Callers cast the binding back to its concrete type.
 */
class BaseRowViewHolder<B : ViewBinding>(val binding: B) : Presenter.ViewHolder(binding.root) {
    companion object {
        /**
         * Adaptive cards. The browse fragment's selector uses this for items that are not rows.
         */
        val defaultPresenter: Presenter = CardPresenter(AdaptiveChannelCardInflater)

        /**
         * The card style the browse fragment's selector uses inside its rows.
         */
        val defaultStyle: Inflater<ViewBinding> = RegularChannelCardAltInflater
    }
}

class CardPresenter(private val inflate: Inflater<ViewBinding>) : Presenter() {
    override fun onCreateViewHolder(parent: ViewGroup) =
        BaseRowViewHolder(inflate(LayoutInflater.from(parent.context), parent, false))

    /**
     * The root must be a TextView and the item a RowItem. Otherwise this throws
     * ClassCastException.
     */
    override fun onBindViewHolder(viewHolder: ViewHolder, item: Any?) {
        (viewHolder.view as TextView).text = (item as RowItem).title
    }

    override fun onUnbindViewHolder(viewHolder: ViewHolder) {}
}

open class RowPresenter<B : ViewBinding>(
    private val inflate: Inflater<B>,
    private val cards: Presenter,
    private val bindRow: B.(title: String, cards: ItemBridgeAdapter) -> Unit
) : Presenter() {
    override fun onCreateViewHolder(parent: ViewGroup) =
        BaseRowViewHolder(inflate(LayoutInflater.from(parent.context), parent, false))

    /**
     * A new card adapter is built on every bind, so a recycled row never shows the cards of the
     * row it showed before.
     */
    override fun onBindViewHolder(viewHolder: ViewHolder, item: Any?) {
        val row = item as RowData
        // Adding at index 0 into an empty adapter keeps the order of row.items.
        val adapter = ArrayObjectAdapter(cards).apply { addAll(0, row.items) }
        // This presenter's onCreateViewHolder made the holder, so its binding is always a B.
        @Suppress("UNCHECKED_CAST")
        (viewHolder as BaseRowViewHolder<B>).binding.bindRow(row.title, ItemBridgeAdapter(adapter))
    }

    override fun onUnbindViewHolder(viewHolder: ViewHolder) {}
}

/**
 * Sets the title text and puts the card adapter on rowList.
 */
private val bindGridRow: GridRowHolder.(String, ItemBridgeAdapter) -> Unit = { rowTitle, cards ->
    title.text = rowTitle
    rowList.adapter = cards
}

class RowDataPresenter : RowPresenter<GridRowHolder>(GridRowHolder::inflate, CardPresenter(RegularChannelCardInflater), bindGridRow)

class SecondaryRowDataPresenter : RowPresenter<GridRowHolder>(GridRowHolder::inflate, CardPresenter(AdaptiveChannelCardInflater), bindGridRow)

class RowPresenterSelector(private val cards: Presenter, style: Inflater<ViewBinding>) : PresenterSelector() {
    /**
     * The row presenter wraps cards made with style. The selector's cards parameter is used only
     * for items that are not rows.
     */
    private val rows = RowPresenter(RowGridBinding::inflate, CardPresenter(style)) { rowTitle, cards ->
        title.text = rowTitle
        items.adapter = cards
    }

    /**
     * RowData, including SecondaryRowData, gets the row presenter. Any other item is drawn as a
     * card.
     */
    override fun getPresenter(item: Any?) = if (item is RowData) rows else cards

    override fun getPresenters() = arrayOf(rows, cards)
}
