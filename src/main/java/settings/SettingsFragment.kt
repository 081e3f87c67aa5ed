/*
 * A Fragment subclass with no layout or behaviour of its own.
 */
package settings

import androidx.fragment.app.Fragment

class SettingsFragment : Fragment()
