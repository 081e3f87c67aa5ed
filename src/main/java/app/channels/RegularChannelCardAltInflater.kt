/*
 * Exposes RegularChannelCardBinding.inflate as a three-argument function value for code that takes
 * an inflater lambda; its body matches RegularChannelCardInflater.
 */
package app.channels

import android.view.LayoutInflater
import android.view.ViewGroup
import app.databinding.RegularChannelCardBinding

object RegularChannelCardAltInflater : (LayoutInflater, ViewGroup?, Boolean) -> RegularChannelCardBinding {

    override fun invoke(
        p1: LayoutInflater,
        p2: ViewGroup?,
        p3: Boolean
    ): RegularChannelCardBinding {
        return RegularChannelCardBinding.inflate(p1, p2, p3)
    }
}
