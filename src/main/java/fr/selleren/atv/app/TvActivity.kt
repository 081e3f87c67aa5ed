/*
 * Hosts the app's screens in one activity. Construction queues an init job. onCreate binds the
 * activity through the injector, builds a navigation graph of fragment routes plus one dialog
 * route, and then queues a created job. Each later intent queues its own job. Touches pass through
 * dispatchTouchEvent first: it re-shows a slid-up top menu, turns drags and taps on the groups
 * grid into manual scrolling or focus plus click, and sends taps near the hint to the groups list.
 * A single-choice dialog uses the activity as its listener, so the dialog's indices map to the
 * player's resize modes in onClick.
 */
package fr.selleren.atv.app

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentContainerView
import androidx.leanback.widget.BaseGridView
import androidx.lifecycle.lifecycleScope
import androidx.navigation.createGraph
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.fragment.dialog
import androidx.navigation.fragment.fragment
import app.base.ViewUtils
import binding.ActivityBinder
import com.dcsapp.tvt.R
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout.RESIZE_MODE_FILL
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout.RESIZE_MODE_FIT
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout.RESIZE_MODE_ZOOM
import details.DetailsFragment
import fr.selleren.atv.exo_player.MyExoPlayerView
import fr.selleren.atv.scenes.actor.ActorFragment
import fr.selleren.atv.scenes.auth.AuthScreenFragment
import fr.selleren.atv.scenes.catchup_player.CatchupPlayerFragment
import fr.selleren.atv.scenes.live.LiveTvFragment
import fr.selleren.atv.scenes.vod.VodDialog
import fr.selleren.atv.scenes.vod_details.VodPlayerFragment
import guide.GuideFragment
import home.HomeFragment
import injection.Injector
import kotlin.math.abs
import kotlinx.coroutines.launch
import org.kodein.di.direct
import org.kodein.di.instance
import player.PlayerFragment
import routing.RouteNames
import screens.ActivityCreatedJob
import screens.ActivityInitJob
import screens.ActorKey
import screens.AuthKey
import screens.CatchupKey
import screens.DetailsKey
import screens.GuideKey
import screens.HomeKey
import screens.LiveTvKey
import screens.NewIntentJob
import screens.PlayerKey
import screens.SearchKey
import screens.SettingsKey
import screens.VodDialogKey
import screens.VodPlayerKey
import search.SearchFragment
import settings.SettingsFragment
import kotlinx.coroutines.Dispatchers

class TvActivity : AppCompatActivity(), DialogInterface.OnClickListener {
	init {
		// Launched from the initializer, before onCreate has run. The job receives the activity
		// itself and runs on the main dispatcher through lifecycleScope.
		lifecycleScope.launch(Dispatchers.Main, block = ActivityInitJob(this))
	}

	override fun onCreate(bundle: Bundle?) {
		super.onCreate(bundle)
		detectUniversalDevice()

		// The binder is resolved from the injector's container and applied to this activity before
		// the navigation host is looked up.
		Injector.di.direct.instance<ActivityBinder>().bind(this)

		val hostFragment =
			(ViewUtils.requireViewById(this, R.id.nav_host) as FragmentContainerView).getFragment<NavHostFragment>()
		val navController = hostFragment.navController

		// The start destination is the home route. Each route string comes from RouteNames.of on a
		// key class, so the same key class always yields the same route. VodDialog is the only
		// destination added as a dialog, so it shows over the current screen instead of replacing
		// it. No start arguments are passed.
		navController.setGraph(navController.createGraph(RouteNames.of(HomeKey::class)) {
			fragment<HomeFragment>(RouteNames.of(HomeKey::class))
			fragment<SearchFragment>(RouteNames.of(SearchKey::class))
			fragment<GuideFragment>(RouteNames.of(GuideKey::class))
			fragment<SettingsFragment>(RouteNames.of(SettingsKey::class))
			fragment<PlayerFragment>(RouteNames.of(PlayerKey::class))
			fragment<VodPlayerFragment>(RouteNames.of(VodPlayerKey::class))
			fragment<LiveTvFragment>(RouteNames.of(LiveTvKey::class))
			fragment<ActorFragment>(RouteNames.of(ActorKey::class))
			fragment<DetailsFragment>(RouteNames.of(DetailsKey::class))
			fragment<AuthScreenFragment>(RouteNames.of(AuthKey::class))
			fragment<CatchupPlayerFragment>(RouteNames.of(CatchupKey::class))
			dialog<VodDialog>(RouteNames.of(VodDialogKey::class))
		}, null)

		// Queued after setGraph, so the graph is already in place when this job runs.
		lifecycleScope.launch(Dispatchers.Main, block = ActivityCreatedJob(this))
	}

	override fun onNewIntent(intent: Intent?) {
		super.onNewIntent(intent)
		// A null intent is ignored. Otherwise the job receives both the intent and this activity.
		intent?.let {
			lifecycleScope.launch(Dispatchers.Main, block = NewIntentJob(it, this))
		}
	}

	/**
	 * Registra en el log el tipo de dispositivo detectado
	 * (Fire TV, Android TV/Google TV, táctil o TV Box).
	 */
	private fun detectUniversalDevice() {
		val pm = packageManager
		// Checks run in order and the first match wins. A device that reports the leanback feature
		// and a touchscreen is therefore logged as a TV, not as a touch device.
		val mode = when {
			pm.hasSystemFeature("amazon.hardware.fire_tv") -> "Fire TV"
			pm.hasSystemFeature("android.software.leanback") ||
				pm.hasSystemFeature("android.hardware.type.television") -> "Android TV / Google TV"
			pm.hasSystemFeature("android.hardware.touchscreen") -> "Touch device"
			else -> "Non-touch / TV Box candidate"
		}
		Log.i("TvTNexTTvUniversal", mode)
	}

	// Pantalla completa inmersiva
	private fun immersive() {
		window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
		window.decorView.systemUiVisibility = 5894
	}

	override fun onWindowFocusChanged(hasFocus: Boolean) {
		super.onWindowFocusChanged(hasFocus)
		// Re-applied every time the window regains focus, not just once, so the fullscreen flags
		// are set again after another window has held focus.
		if (hasFocus) immersive()
	}

	/**
	 * Drag state for the groups grid. It is set on a finger down inside the grid, read by later
	 * moves, and cleared when the gesture ends.
	 */
	private var sideGrid: BaseGridView? = null
	private var sideY = 0f
	private var sideStart = 0f
	private var sideMoved = false

	/**
	 * Acts only on a finger down. The menu is the parent of the tabs view. If it has been slid up
	 * (negative translationY), it snaps back to full position and opacity, unless the touch lies
	 * below its height. For example, with height 100 and translationY -100, a touch at y 40
	 * reveals it, while one at y 300 leaves it hidden.
	 */
	private fun revealTop(event: MotionEvent) {
		if (event.actionMasked != MotionEvent.ACTION_DOWN) return
		val menu = findViewById<View>(R.id.tabs)?.parent as? View ?: return
		if (menu.translationY < 0f && !(event.y > menu.height)) {
			menu.animate().cancel()
			menu.translationY = 0f
			menu.alpha = 1f
		}
	}

	/**
	 * Returns true when the gesture belongs to the groups grid; the caller then consumes it before
	 * normal dispatch.
	 */
	private fun sideTouch(event: MotionEvent): Boolean {
		val x = event.rawX.toInt()
		val y = event.rawY.toInt()
		when (event.actionMasked) {
			MotionEvent.ACTION_DOWN -> {
				sideGrid = null
				val grid = findViewById<View>(R.id.groups) as? BaseGridView ?: return false
				if (!grid.isShown) return false
				val rect = Rect()
				if (!grid.getGlobalVisibleRect(rect) || !rect.contains(x, y)) return false
				val pos = IntArray(2)
				grid.getLocationOnScreen(pos)
				// Touches inside the grid's top padding are left to normal dispatch.
				if (y < pos[1] + grid.paddingTop) return false
				sideGrid = grid
				sideY = event.rawY
				sideStart = event.rawY
				sideMoved = false
				grid.setScrollEnabled(true)
				// Desplazamiento por elemento
				grid.setFocusScrollStrategy(BaseGridView.FOCUS_SCROLL_ITEM)
				return true
			}
			MotionEvent.ACTION_MOVE -> {
				val grid = sideGrid ?: return false
				if (!sideMoved) {
					// Movement of under 12 pixels from the start still counts as a tap, so small
					// jitter never scrolls. Once that distance is exceeded, the gesture stays a
					// drag until it ends.
					if (abs(sideStart - event.rawY) < 12f) return true else sideMoved = true
				}
				// dy is the previous position minus the current one, so the content follows the
				// finger. Moving from rawY 500 to 480 gives dy 20 and scrollBy(0, 20).
				val dy = (sideY - event.rawY).toInt()
				sideY = event.rawY
				grid.scrollBy(0, dy)
				return true
			}
			else -> {
				val grid = sideGrid ?: return false
				// Any action other than down or move ends the gesture. Only an up with no drag
				// activates a card.
				sideGrid = null
				if (event.actionMasked == MotionEvent.ACTION_UP && !sideMoved) {
					// Toque simple: enfoca y abre el elemento tocado; si no tiene click, simula DPAD_CENTER.
					for (i in 0 until grid.childCount) {
						val card = grid.getChildAt(i)
						val r = Rect()
						if (card.getGlobalVisibleRect(r) && r.contains(x, y)) {
							card.requestFocus()
							if (!card.performClick()) {
								dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER))
								dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER))
							}
							break
						}
					}
				}
				return true
			}
		}
	}

	override fun dispatchTouchEvent(event: MotionEvent): Boolean {
		revealTop(event)
		// Grid gestures take priority over the hint check below.
		if (sideTouch(event)) return true
		if (event.actionMasked == MotionEvent.ACTION_DOWN || event.actionMasked == MotionEvent.ACTION_UP) {
			val hint = findViewById<View>(R.id.hint)
			if (hint != null && hint.isShown) {
				// Un toque sobre la pista enfoca la lista de grupos
				val groups = findViewById<View>(R.id.groups)
				if (groups != null) {
					val pos = IntArray(2)
					hint.getLocationOnScreen(pos)
					val x = pos[0]
					val y = pos[1]
					val rx = event.rawX.toInt()
					val ry = event.rawY.toInt()
					val pad = 16
					if (rx >= x - pad && rx <= x + hint.width + pad && ry >= y - pad && ry <= y + hint.height + pad) {
						// Both down and up are consumed within 16 pixels of the hint, but focus
						// moves only on the up, so one tap requests focus once.
						if (event.actionMasked != MotionEvent.ACTION_DOWN) groups.requestFocus()
						return true
					}
				}
			}
		}
		return super.dispatchTouchEvent(event)
	}

	fun liveScreen192(view: View?) {
		val exoPlayerView = findViewById<View?>(R.id.playerView)
		if (exoPlayerView !is MyExoPlayerView) return
		// Modos de ajuste: 3 = rellenar, 4 = zoom
		val i = when (exoPlayerView.resizeMode) {
			RESIZE_MODE_FILL -> 1
			RESIZE_MODE_ZOOM -> 2
			else -> 0
		}

		val builder = AlertDialog.Builder(this)
		builder.setTitle("Adaptación de pantalla")
		builder.setSingleChoiceItems(arrayOf<CharSequence>("Ajustar / Original", "Rellenar", "Zoom"), i, this)
		builder.show()
	}

	override fun onClick(dialog: DialogInterface, which: Int) {
		val exoPlayerView = findViewById<View?>(R.id.playerView)
		if (exoPlayerView is MyExoPlayerView) {
			// The indices follow the array order in liveScreen192. Any other value leaves the mode
			// unchanged, but the dialog still closes.
			when (which) {
				0 -> exoPlayerView.resizeMode = RESIZE_MODE_FIT
				1 -> exoPlayerView.resizeMode = RESIZE_MODE_FILL
				2 -> exoPlayerView.resizeMode = RESIZE_MODE_ZOOM
			}
		}
		dialog.dismiss()
	}
}
