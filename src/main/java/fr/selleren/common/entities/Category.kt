/*
 * Catalogue entities. A Stream belongs to the Category whose id equals its categoryId, and
 * Categories compare by all three fields.
 */
package fr.selleren.common.entities

data class Category(val id: Long, val name: String, val type: Type) {
    enum class Type { LIVE, MOVIE, SERIES }
}

/** A channel, movie or series of the catalogue; added is an ISO date. */
data class Stream(val id: Long, val name: String, val categoryId: Long, val added: String)
