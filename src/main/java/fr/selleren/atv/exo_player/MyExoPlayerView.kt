/*
 * Gives ExoPlayer's PlayerView its own class, inflatable from layouts with attributes.
 */
package fr.selleren.atv.exo_player

import android.content.Context
import android.util.AttributeSet
import com.google.android.exoplayer2.ui.PlayerView

class MyExoPlayerView(context: Context, attrs: AttributeSet?) : PlayerView(context, attrs)
