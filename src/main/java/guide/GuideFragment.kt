/*
 * A Fragment subclass with no layout or behaviour of its own.
 */
package guide

import androidx.fragment.app.Fragment

class GuideFragment : Fragment()
