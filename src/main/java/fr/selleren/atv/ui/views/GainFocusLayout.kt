/*
 * A frame layout that calls one caller-set callback each time it gains focus. Losing focus calls
 * nothing.
 */
package fr.selleren.atv.ui.views

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.widget.FrameLayout

class GainFocusLayout(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    private var onGainFocus: (() -> Unit)? = null

    fun setOnGainFocus(callback: () -> Unit) {
        onGainFocus = callback
    }

    override fun onFocusChanged(gainFocus: Boolean, direction: Int, previouslyFocusedRect: Rect?) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect)
        // Runs after the framework's own focus handling. A later setOnGainFocus replaces the
        // earlier callback, and with none set nothing is called.
        if (gainFocus) onGainFocus?.invoke()
    }
}
