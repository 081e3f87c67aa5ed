/*
 * Ties a ViewBinding to the fragment's view. The binding is inflated in onCreateView and handed to
 * onBindingCreated once the view exists. It is released in onDestroyView after onBindingDestroyed
 * has run. Subclasses run view-scoped coroutines through onViewScope, and binding is null outside
 * the life of the view.
 */
package app.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.viewbinding.ViewBinding
import app.common.Dp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

abstract class ViewBindingFragment<B : ViewBinding>(
    private val inflate: (LayoutInflater, ViewGroup?, Boolean) -> B
) : Fragment() {
    /**
     * Non-null only between onCreateView and onDestroyView. Subclasses can read it, but only this
     * class sets it.
     */
    var binding: B? = null
        private set

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflate(inflater, container, false).also { binding = it }.root

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // onCreateView has already stored the binding, so the !! holds here.
        onBindingCreated(binding!!)
        // Launched in the view lifecycle's scope, so any work started from onViewScope is
        // cancelled when the view is destroyed.
        viewLifecycleOwner.lifecycleScope.launch { onViewScope(this) }
    }

    override fun onDestroyView() {
        // The hook runs before the field is cleared, so subclasses can still read their views in
        // it.
        binding?.let { onBindingDestroyed(it) }
        binding = null
        super.onDestroyView()
    }

    open fun onBindingCreated(binding: B) {}

    open fun onBindingDestroyed(binding: B) {}

    open suspend fun onViewScope(scope: CoroutineScope) {}

    fun toPx(dp: Dp) = dp.toPx(resources)
}
