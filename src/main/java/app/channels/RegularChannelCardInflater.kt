/*
 * Exposes RegularChannelCardBinding.inflate as a three-argument function value, passing the
 * inflater, parent and attach flag through unchanged.
 */
package app.channels

import android.view.LayoutInflater
import android.view.ViewGroup
import app.databinding.RegularChannelCardBinding

object RegularChannelCardInflater : (LayoutInflater, ViewGroup?, Boolean) -> RegularChannelCardBinding {

    override fun invoke(
        p1: LayoutInflater,
        p2: ViewGroup?,
        p3: Boolean
    ): RegularChannelCardBinding {
        return RegularChannelCardBinding.inflate(p1, p2, p3)
    }
}
