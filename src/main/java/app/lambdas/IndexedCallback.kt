/*
 * Only index 18 has a body. Any other index is accepted when the object is built and throws
 * IllegalArgumentException only when it is invoked.
 */
package app.lambdas

import app.databinding.FragmentHomeBinding

/** Merged lambdas over a FragmentHomeBinding: the index picks the body. */
class IndexedCallback(private val binding: FragmentHomeBinding, private val index: Int) : () -> Unit {
    override fun invoke() {
        when (index) {
            // Focuses the home grid.
            18 -> binding.grid.requestFocus()
            else -> throw IllegalArgumentException("No callback $index")
        }
    }
}
