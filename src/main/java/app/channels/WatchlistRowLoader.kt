/*
 * Rebuilds the watchlist row, keyed 111, in a row map shared with other loaders each time it is
 * invoked with a watchlist change. The list is fetched outside the mutex; under it the row is set
 * or removed and the map is offered to the sink without suspending.
 */
package app.channels

import app.base.ViewUtils
import app.model.WatchlistChange
import app.rows.RowData
import com.dcsapp.tvt.R
import fr.selleren.atv.scenes.root.live.RootLiveTvViewModel
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

internal class WatchlistRowLoader(
    private val viewModel: RootLiveTvViewModel,
    private val rowMap: MutableMap<Long, RowData>,
    private val rowsSink: SendChannel<Map<Long, RowData>>,
    private val lock: Mutex
) : suspend (WatchlistChange) -> Unit {

    override suspend fun invoke(change: WatchlistChange) {
        // A failed fetch is treated as empty, so the row is dropped.
        val channels = viewModel.repository.watchlistSource.fetch().getOrDefault(emptyList())
        lock.withLock {
            if (channels.isNotEmpty()) {
                val items = channels.map { ViewUtils.toRowItem(it) }
                val title = viewModel.context.getString(R.string.my_watchlist)
                rowMap[111L] = RowData(items, title, 111L)
            } else {
                rowMap.remove(111L)
            }
            rowsSink.trySend(rowMap)
        }
    }
}
