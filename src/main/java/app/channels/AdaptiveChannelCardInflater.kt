/*
 * Wraps the generated AdaptiveChannelCardBinding.inflate as a three-argument function value, so
 * code that takes an inflater lambda can build this card's binding.
 */
package app.channels

import android.view.LayoutInflater
import android.view.ViewGroup
import app.databinding.AdaptiveChannelCardBinding

object AdaptiveChannelCardInflater : (LayoutInflater, ViewGroup?, Boolean) -> AdaptiveChannelCardBinding {

    override fun invoke(
        p1: LayoutInflater,
        p2: ViewGroup?,
        p3: Boolean
    ): AdaptiveChannelCardBinding {
        return AdaptiveChannelCardBinding.inflate(
            p1, p2, p3
        )
    }
}
