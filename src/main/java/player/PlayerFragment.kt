/*
 * A Fragment subclass with no layout or behaviour of its own.
 */
package player

import androidx.fragment.app.Fragment

class PlayerFragment : Fragment()
