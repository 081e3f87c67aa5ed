package app.screens

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow

/** A screen that the host asks for back, focus, its selected index and readiness. */
interface BrideZaHost {
    /** True when the screen used the back press itself. */
    fun handleBack(): Boolean

    fun focusContent()

    fun selectedIndexFlow(): StateFlow<Int>

    fun readyFlow(): Flow<*>
}
