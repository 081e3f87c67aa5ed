/*
 * A plain Fragment subclass that adds no layout or behaviour.
 */
package details

import androidx.fragment.app.Fragment

class DetailsFragment : Fragment()
