/*
 * Reads a semicolon-separated catalogue once, on first use, and splits its lines into categories
 * and streams by their first field. The two sources build stream lists from those parsed lists and
 * from the stored watchlist ids, wrapping any failure in a Result. watchlistChanges signals when
 * the sources should be fetched again.
 */
package app.model

import android.content.Context
import android.content.SharedPreferences
import com.dcsapp.tvt.R
import fr.selleren.common.entities.Category
import fr.selleren.common.entities.Stream
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow

/** Tells that the stored watchlist may have changed. */
object WatchlistChange

/**
 * The catalogue shipped in res/raw/catalogue.txt, and the watchlist: the stream ids stored as a
 * string set under "ids" in the SharedPreferences "watchlist".
 */
class Repository(context: Context) {
    private val resources = context.resources
    private val prefs = context.getSharedPreferences("watchlist", Context.MODE_PRIVATE)

    /**
     * The resource is read on the first access to categories or streams and is kept after that. A
     * read error reaches that caller, and the next access tries again.
     */
    private val lines by lazy {
        resources.openRawResource(R.raw.catalogue).bufferedReader().readLines().map { it.split(';') }
    }

    val categories by lazy {
        // A category line needs at least four fields, a numeric second field and a known type name
        // in the third. Otherwise building the list throws.
        lines.filter { it[0] == "category" }.map { Category(it[1].toLong(), it[3], Category.Type.valueOf(it[2])) }
    }

    val streams by lazy {
        // A stream line needs at least five fields, with numeric values in the second and third.
        lines.filter { it[0] == "stream" }.map { Stream(it[1].toLong(), it[4], it[2].toLong(), it[3]) }
    }

    val recentlyAddedSource = RecentlyAddedSource()
    val watchlistSource = WatchlistSource()

    /** One change at start, then one for each change of the stored watchlist. */
    val watchlistChanges: Flow<WatchlistChange> = callbackFlow {
        // The changed key and the prefs object are ignored. If the buffer is full, trySend drops
        // the signal.
        val listener = SharedPreferences.OnSharedPreferenceChangeListener { _, _ -> trySend(WatchlistChange) }
        // Sent before the listener is registered, so the start value always comes before any
        // change signal.
        send(WatchlistChange)
        prefs.registerOnSharedPreferenceChangeListener(listener)
        awaitClose { prefs.unregisterOnSharedPreferenceChangeListener(listener) }
    }

    inner class RecentlyAddedSource {
        fun fetch(type: Category.Type?): Result<List<Stream>> = runCatching {
            // A null type keeps every category. Example: with null, all streams come back newest
            // first by added; with a type, only streams from categories of that type remain.
            val ids = categories.filter { type == null || it.type == type }.map { it.id }.toSet()
            // Any exception, such as a catalogue parse error, comes back as a failed Result
            // instead of being thrown.
            streams.filter { it.categoryId in ids }.sortedByDescending { it.added }
        }
    }

    inner class WatchlistSource {
        fun fetch(): Result<List<Stream>> = runCatching {
            val ids = prefs.getStringSet("ids", emptySet())!!
            // Ids are stored as strings, so each stream id is compared in its toString form.
            streams.filter { it.id.toString() in ids }
        }
    }
}
