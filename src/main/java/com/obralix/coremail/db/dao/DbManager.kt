package com.obralix.coremail.db.dao

import com.obralix.coremail.db.CoreMailDatabase

/**
 * Each property calls the DAO accessor on every read and keeps no reference of its own, so callers
 * see whatever instance the database returns.
 */
class DbManager(val database: CoreMailDatabase) {
    val accountFuncs: CoreAccountDao.Func get() = database.accountDao().funcs
    val folderFuncs: CoreFolderRowDao.Func get() = database.folderRowDao().funcs
    val messageFuncs: CoreMessageDao.Func get() = database.messageDao().funcs
    val attachFuncs: CoreAttachmentCacheDao.Func get() = database.attachmentCacheDao().funcs
    val bodyCacheFuncs: CoreBodyCacheDao.Func get() = database.bodyCacheDao().funcs
    val pendingFuncs: CorePendingActionDao.Func get() = database.pendingActionDao().funcs
    val outboxFuncs: CoreOutboxItemDao.Func get() = database.outboxItemDao().funcs
    val accountExtendsFuncs: CoreAccountExtendsDao.Func get() = database.accountExtendsDao().funcs
    val addressFuncs: CoreAddressDao.Func get() = database.addressDao().funcs
    val attachInfoFuncs: CoreAttachmentInfoDao.Func get() = database.attachmentInfoDao().funcs
    val emailFilterFuncs: CoreEmailFilterDao.Func get() = database.emailFilterDao().funcs
    val messageInfoFuncs: CoreMessageInfoDao.Func get() = database.messageInfoDao().funcs
    val snoozeFuncs: CoreSnoozeDao.Func get() = database.snoozeDao().funcs
    val uidStateFuncs: CoreUidStateDao.Func get() = database.uidStateDao().funcs
}
