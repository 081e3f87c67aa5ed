/*
 * A DialogFragment subclass with no content or behaviour of its own.
 */
package fr.selleren.atv.scenes.vod

import androidx.fragment.app.DialogFragment

class VodDialog : DialogFragment()
