/*
 * Gathers the funcs helper of each DAO from CoreMailDatabase behind one object. Every property is
 * a getter with no backing field, so each access calls the database's DAO accessor again and reads
 * funcs anew. Callers get whichever instances those accessors return. The class keeps no state of
 * its own beyond the database reference.
 */
package com.obralix.coremail.db.dao

import com.obralix.coremail.db.CoreMailDatabase

class DbManager(val database: CoreMailDatabase) {
    val accountFuncs: CoreAccountDao.Func get() = database.getAccountDao().funcs
    val folderFuncs: CoreFolderRowDao.Func get() = database.getFolderRowDao().funcs
    val messageFuncs: CoreMessageDao.Func get() = database.getMessageDao().funcs
    val attachFuncs: CoreAttachmentCacheDao.Func get() = database.getAttachmentCacheDao().funcs
    val bodyCacheFuncs: CoreBodyCacheDao.Func get() = database.getBodyCacheDao().funcs
    val pendingFuncs: CorePendingActionDao.Func get() = database.getPendingActionDao().funcs
    val outboxFuncs: CoreOutboxItemDao.Func get() = database.getOutboxItemDao().funcs
    val accountExtendsFuncs: CoreAccountExtendsDao.Func get() = database.getAccountExtendsDao().funcs
    val addressFuncs: CoreAddressDao.Func get() = database.getAddressDao().funcs
    val attachInfoFuncs: CoreAttachmentInfoDao.Func get() = database.getAttachmentInfoDao().funcs
    val emailFilterFuncs: CoreEmailFilterDao.Func get() = database.getEmailFilterDao().funcs
    val messageInfoFuncs: CoreMessageInfoDao.Func get() = database.getMessageInfoDao().funcs
    val snoozeFuncs: CoreSnoozeDao.Func get() = database.getSnoozeDao().funcs
    val uidStateFuncs: CoreUidStateDao.Func get() = database.getUidStateDao().funcs
}
