package unnamed

/** Which lowest uids CoreMessageDao.Func.minUidByTypes asks for. */
enum class MessageFilterType { UNREAD, FLAGGED, WITH_ATTACHMENT, ALL }
