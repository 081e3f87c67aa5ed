/*
 * Layout states of the browse grid. Because LayoutMode is sealed, its implementations all live in
 * this package.
 */
package app.channels

sealed interface LayoutMode

object GridMode : LayoutMode

object ListMode : LayoutMode
