/*
 * Singleton screen keys, turned into route names by their class names.
 */
package screens

object HomeKey
object SearchKey
object GuideKey
object SettingsKey
object PlayerKey
object VodPlayerKey
object LiveTvKey
object ActorKey
object DetailsKey
object AuthKey
object CatchupKey
object VodDialogKey
