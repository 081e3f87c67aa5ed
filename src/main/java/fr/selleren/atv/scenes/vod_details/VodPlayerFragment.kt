/*
 * A Fragment subclass with no layout or behaviour of its own.
 */
package fr.selleren.atv.scenes.vod_details

import androidx.fragment.app.Fragment

class VodPlayerFragment : Fragment()
