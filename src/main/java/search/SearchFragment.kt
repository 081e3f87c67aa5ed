/*
 * A Fragment subclass with no layout or behaviour of its own.
 */
package search

import androidx.fragment.app.Fragment

class SearchFragment : Fragment()
