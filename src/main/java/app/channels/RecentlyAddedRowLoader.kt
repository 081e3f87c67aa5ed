/*
 * Rebuilds the recently added row, keyed 444, in a row map shared with other loaders. Channels are
 * fetched outside the mutex, then under it the row is set or removed and the whole map is offered
 * to the sink.
 */
package app.channels

import app.base.ViewUtils
import app.rows.RowData
import com.dcsapp.tvt.R
import fr.selleren.atv.scenes.root.live.RootLiveTvViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

internal class RecentlyAddedRowLoader(
    private val viewModel: RootLiveTvViewModel,
    private val rowMap: MutableMap<Long, RowData>,
    private val rowsSink: SendChannel<Map<Long, RowData>>,
    private val lock: Mutex
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // A failed fetch counts as empty, so it removes the row.
        val channels = viewModel.repository.recentlyAddedSource.fetch(null).getOrDefault(emptyList())
        lock.withLock {
            if (channels.isNotEmpty()) {
                val items = channels.map { ViewUtils.toRowItem(it) }
                val title = viewModel.context.getString(R.string.recently_added)
                rowMap[444L] = RowData(items, title, 444L)
            } else {
                rowMap.remove(444L)
            }
            // trySend does not suspend, so a full or closed sink misses this update instead of
            // waiting while the lock is held.
            rowsSink.trySend(rowMap)
        }
    }
}
