/*
 * Shares one presenter list per RecycledViewPool among leanback bridge adapters, and holds one
 * app-wide pool for row grids.
 */
package app.screens

import androidx.leanback.widget.ItemBridgeAdapter
import androidx.leanback.widget.ObjectAdapter
import androidx.leanback.widget.Presenter
import androidx.recyclerview.widget.RecyclerView
import java.util.WeakHashMap

/**
 * An ItemBridgeAdapter whose presenter mapper is shared by every adapter of the same pool, so
 * grids sharing a RecycledViewPool agree on view types.
 */
class RowsBridgeAdapter(pool: RecyclerView.RecycledViewPool, adapter: ObjectAdapter) : ItemBridgeAdapter(adapter) {
    init {
        // ItemBridgeAdapter uses a presenter's index in this list as its view type, so sharing the
        // list keeps a recycled view's type pointing at the same presenter in every grid of the
        // pool.
        presenterMapper = mappers.getOrPut(pool) { ArrayList() }
    }

    private companion object {
        /**
         * Weak keys let a pool's entry go once the pool is unreachable.
         */
        val mappers = WeakHashMap<RecyclerView.RecycledViewPool, ArrayList<Presenter>>()
    }
}

object SharedPools {
    val rowPool = RecyclerView.RecycledViewPool()
}
