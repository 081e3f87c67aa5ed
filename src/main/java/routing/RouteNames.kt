/*
 * Turns screen key classes into lowercase route names, such as LiveTvKey to livetv.
 */
package routing

import kotlin.reflect.KClass

object RouteNames {
    /** The route of a screen key: HomeKey gives "home". */
    fun of(key: KClass<*>) = key.java.simpleName.removeSuffix("Key").lowercase()
}
