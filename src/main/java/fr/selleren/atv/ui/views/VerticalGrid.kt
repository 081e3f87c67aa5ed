/*
 * Extends the leanback vertical grid so callers can read the current column count and switch on
 * touch-style scrolling.
 */
package fr.selleren.atv.ui.views

import android.content.Context
import android.os.Build
import android.util.AttributeSet
import androidx.leanback.widget.BaseGridView
import androidx.leanback.widget.VerticalGridView

class VerticalGrid(context: Context, attrs: AttributeSet?) : VerticalGridView(context, attrs) {
    /**
     * Mirrors the last value passed to setNumColumns.
     */
    var columnsCount = 1
        private set

    var mobileHome = false
        set(value) {
            field = value
            // Setting the flag back to false only stores it and does not undo these settings.
            if (value) {
                setScrollEnabled(true)
                focusScrollStrategy = BaseGridView.FOCUS_SCROLL_ITEM
            }
        }

    override fun setNumColumns(numColumns: Int) {
        columnsCount = numColumns
        super.setNumColumns(numColumns)
    }

    companion object {
        /**
         * Checks the manufacturer string's prefix, ignoring case.
         */
        fun isOnn() = Build.MANUFACTURER.startsWith("onn", ignoreCase = true)
    }
}
