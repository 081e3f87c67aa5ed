/*
 * Any index other than 27 is accepted when the object is built and throws IllegalArgumentException
 * only once collection starts.
 */
package app.lambdas

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.map

/** Merged flow mappings of an index flow: the index picks the body. */
class IndexedFlow(private val source: Flow<Int>, private val index: Int) : Flow<Any?> {
    /**
     * Example: source values -1, 0 and 3 are emitted as false, true and true.
     */
    override suspend fun collect(collector: FlowCollector<Any?>) = when (index) {
        // Whether a row has focus.
        27 -> source.map { it >= 0 }.collect(collector)
        else -> throw IllegalArgumentException("No flow $index")
    }
}
