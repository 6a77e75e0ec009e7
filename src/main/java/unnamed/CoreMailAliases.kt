package unnamed

/** (ghost message id, old source id, new source id), as CoreMessageDao and CorePendingActionDao relink ghosts. */
typealias GhostRelink = Triple<Long, Long, Long>

/** New snippet text by message uid within one folder. */
typealias SnippetByUidMap = Map<Long, String>
