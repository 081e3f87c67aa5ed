/*
 * Exposes FragmentHomeBinding.inflate as a Function3 value, which RootScreenFragment passes to its
 * ViewBindingFragment base.
 */
package app.scenes

import android.view.LayoutInflater
import android.view.ViewGroup
import app.databinding.FragmentHomeBinding

object FragmentHomeInflater : Function3<LayoutInflater, ViewGroup?, Boolean, FragmentHomeBinding> {

    override fun invoke(
        p1: LayoutInflater,
        p2: ViewGroup?,
        p3: Boolean
    ): FragmentHomeBinding {
        return FragmentHomeBinding.inflate(p1, p2, p3)
    }
}
