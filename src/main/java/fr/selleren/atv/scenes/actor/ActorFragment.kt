/*
 * A Fragment subclass with no layout or behaviour of its own.
 */
package fr.selleren.atv.scenes.actor

import androidx.fragment.app.Fragment

class ActorFragment : Fragment()
