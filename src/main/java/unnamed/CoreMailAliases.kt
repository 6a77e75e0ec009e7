package unnamed

import kotlin.reflect.KClass

/** (ghost message id, old source id, new source id), as CoreMessageDao and CorePendingActionDao relink ghosts. */
typealias GhostRelink = Triple<Long, Long, Long>

/** New snippet text by message uid within one folder. */
typealias SnippetByUidMap = Map<Long, String>

/** A type converter class a DAO needs. */
typealias ConverterType = KClass<*>

/** The converter lists DAOs report to the database. */
object ConverterList {
    /** The DAOs that use it need no converter. */
    val REQUIRED: List<ConverterType> = emptyList()
}
