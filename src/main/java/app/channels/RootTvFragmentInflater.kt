/*
 * Turns FragmentRootTvBinding.inflate into a three-argument function value, passing the inflater,
 * optional parent and attach flag straight through.
 */
package app.channels

import android.view.LayoutInflater
import android.view.ViewGroup
import app.databinding.FragmentRootTvBinding

object RootTvFragmentInflater : (LayoutInflater, ViewGroup?, Boolean) -> FragmentRootTvBinding {

    override fun invoke(
        p1: LayoutInflater,
        p2: ViewGroup?,
        p3: Boolean
    ): FragmentRootTvBinding {
        return FragmentRootTvBinding.inflate(p1, p2, p3)
    }
}
