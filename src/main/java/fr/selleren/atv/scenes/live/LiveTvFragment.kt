/*
 * Fragment that inflates live_tv through Fragment's layout-id constructor.
 */
package fr.selleren.atv.scenes.live

import androidx.fragment.app.Fragment
import com.dcsapp.tvt.R

class LiveTvFragment : Fragment(R.layout.live_tv)
