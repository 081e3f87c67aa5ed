/*
 * Small view helpers. resolve runs a block on the main dispatcher. positionChanges turns a
 * leanback grid's selection callbacks into a Flow. ViewUtils forwards to these and maps a Stream
 * to a RowItem.
 */
package app.base

import android.app.Activity
import android.view.View
import androidx.leanback.widget.BaseGridView
import androidx.leanback.widget.OnChildViewHolderSelectedListener
import androidx.recyclerview.widget.RecyclerView
import app.rows.RowItem
import fr.selleren.common.entities.Stream
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.withContext

/**
 * Switches to Dispatchers.Main for the block, then returns its result in the caller's context.
 */
suspend fun <T> resolve(block: suspend CoroutineScope.() -> T): T = withContext(Dispatchers.Main, block)

/** The grid's selected positions, from the next selection on. */
fun BaseGridView.positionChanges(): Flow<Int> = callbackFlow {
    val listener = object : OnChildViewHolderSelectedListener() {
        override fun onChildViewHolderSelected(parent: RecyclerView, child: RecyclerView.ViewHolder?, position: Int, subposition: Int) {
            // trySend never suspends inside the callback. If the channel buffer is full, the
            // position is dropped.
            trySend(position)
        }
    }
    addOnChildViewHolderSelectedListener(listener)
    // Keeps the flow open until its collector cancels, then removes the listener so the grid no
    // longer calls into the closed channel.
    awaitClose { removeOnChildViewHolderSelectedListener(listener) }
}.flowOn(Dispatchers.Main)

object ViewUtils {
    // Throws NullPointerException when the id is not found in the activity's view tree.
    fun requireViewById(activity: Activity, id: Int): View = activity.findViewById<View>(id)!!

    // Only the id and name are carried over. Other Stream fields are not kept.
    fun toRowItem(stream: Stream) = RowItem(stream.id, stream.name)

    suspend fun <T> runScoped(block: suspend CoroutineScope.() -> T): T = resolve(block)

    fun selectionChanges(grid: BaseGridView) = grid.positionChanges()
}
