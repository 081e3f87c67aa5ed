/*
 * Lets a host screen drive a browse fragment. The host passes back presses and focus requests in,
 * and reads the fragment's selected index and readiness out.
 */
package app.screens

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow

interface BrowseHost {
    /**
     * Returns true when the fragment consumed the back press, and false when the host should
     * handle it.
     */
    fun handleBack(): Boolean

    fun focusContent()

    fun selectedIndexFlow(): StateFlow<Int>

    fun readyFlow(): Flow<*>
}
