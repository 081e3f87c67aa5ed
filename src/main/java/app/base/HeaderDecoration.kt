/*
 * Adds blank space above the adapter item at position 0 of a RecyclerView by installing an item
 * decoration that reserves a height given in Dp.
 */
package app.base

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.common.Dp

enum class HeaderDecoration { STANDARD }

/** Leaves a space of the given height above the first item. */
fun RecyclerView.addVODHeaderItemDecoration(style: HeaderDecoration, height: Dp) {
    // Pixels are worked out once, when the decoration is installed, and every later offset call
    // reuses this value.
    val top = height.toPx(resources)
    addItemDecoration(object : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            // The check uses the adapter position, so only the item bound to position 0 gets the
            // top offset. A view with no position (-1) gets none.
            if (parent.getChildAdapterPosition(view) == 0) outRect.top = top
        }
    })
}
