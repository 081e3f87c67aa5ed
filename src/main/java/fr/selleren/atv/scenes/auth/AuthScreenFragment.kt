/*
 * A Fragment subclass adding no layout or behaviour of its own.
 */
package fr.selleren.atv.scenes.auth

import androidx.fragment.app.Fragment

class AuthScreenFragment : Fragment()
