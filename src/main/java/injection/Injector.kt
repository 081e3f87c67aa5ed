/*
 * A DI container that returns one shared ActivityBinder instance.
 */
package injection

import binding.ActivityBinder
import org.kodein.di.DI
import org.kodein.di.bindSingleton

object Injector {
    val di = DI {
        bindSingleton { ActivityBinder() }
    }
}
