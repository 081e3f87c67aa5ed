package fr.selleren.atv.scenes.live

import androidx.fragment.app.Fragment
import com.dcsapp.tvt.R

/** The player view and the screen-fit button. */
class LiveTvFragment : Fragment(R.layout.live_tv)
