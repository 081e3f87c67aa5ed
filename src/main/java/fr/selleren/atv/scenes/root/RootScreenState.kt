package fr.selleren.atv.scenes.root

import fr.selleren.atv.scenes.root.live.RootLiveTvViewModel

/** The activity-scoped root state that holds the rows. */
typealias RootScreenState = RootLiveTvViewModel
