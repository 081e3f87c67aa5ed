/*
 * A bare Fragment subclass with no layout or overridden behaviour.
 */
package fr.selleren.atv.scenes.catchup_player

import androidx.fragment.app.Fragment

class CatchupPlayerFragment : Fragment()
