/*
 * Stores and reads email filters and their match conditions in two SQLite tables through Room.
 * Single-statement writes each run in a write transaction and return either a new row id or the
 * count of changed rows. Every query that returns filters reads the filter rows twice on one
 * statement. The first pass collects filter ids into a LongSparseArray of empty lists,
 * fetchConditions fills those lists with one IN query, and the second pass builds each
 * FilterWithConditions from the row and its list. Condition values are written as JSON array text
 * and read back through CoreLabelsConverter.
 */
package com.obralix.coremail.db.dao

import androidx.collection.LongSparseArray
import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.appendPlaceholders
import androidx.room.util.getColumnIndex
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.getTotalChangedRows
import androidx.room.util.performInTransactionSuspending
import androidx.room.util.performSuspending
import androidx.room.util.recursiveFetchLongSparseArray
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement
import com.obralix.coremail.db.entity.CoreEmailFilter
import com.obralix.coremail.db.entity.CoreFilterCondition
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow
import org.json.JSONArray
import unnamed.CoreLabelsConverter

/**
 * Room-backed implementation of CoreEmailFilterDao: the overridden queries run here against the
 * database passed in, and the three multi-step methods run the superclass bodies inside a
 * transaction.
 */
@Suppress("UNCHECKED_CAST", "LocalVariableName")
class CoreEmailFilterDao_Impl(
  __db: RoomDatabase,
) : CoreEmailFilterDao() {
  /**
   * Database that every statement and flow in this class runs against; it is set once in init.
   */
  private val __db: RoomDatabase

  /**
   * Used only when reading conditions, to turn the stored values text back into a list; the write
   * path builds the JSON with JSONArray directly.
   */
  private val __coreLabelsConverter: CoreLabelsConverter = CoreLabelsConverter()

  /**
   * Writes a whole filter row: booleans are stored as 1 or 0, and an id of 0 is turned into NULL
   * so SQLite assigns a fresh id.
   */
  private val __insertAdapterOfCoreEmailFilter: EntityInsertAdapter<CoreEmailFilter>

  private val __insertAdapterOfCoreFilterCondition: EntityInsertAdapter<CoreFilterCondition>

  /**
   * Deletes by primary key only; every other field of the passed filter is ignored.
   */
  private val __deleteAdapterOfCoreEmailFilter: EntityDeleteOrUpdateAdapter<CoreEmailFilter>

  init {
    this.__db = __db
    this.__insertAdapterOfCoreEmailFilter = object : EntityInsertAdapter<CoreEmailFilter>() {
      public override fun createQuery(): String {
        // nullif(?, 0) turns id 0 into NULL, so a new filter gets a fresh rowid, while a nonzero
        // id hits the existing row and OR REPLACE overwrites it; for example, id 0 inserts a new
        // row and id 7 replaces row 7.
        return "INSERT OR REPLACE INTO `core_email_filter` (`id`,`accountId`,`fromFolder`,`targetFolder`,`priority`,`enabled`,`createdAt`,`isBlacklist`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)"
      }

      public override fun bind(statement: SQLiteStatement, entity: CoreEmailFilter) {
        // Bind positions 1 to 8 follow the column list in createQuery, so adding or moving a
        // column means changing both together.
        statement.bindLong(1, entity.id)
        statement.bindText(2, entity.accountId)
        statement.bindText(3, entity.fromFolder)
        statement.bindText(4, entity.targetFolder)
        statement.bindLong(5, entity.priority.toLong())
        // enabled and isBlacklist are written as 1 or 0; the read paths map any nonzero value back
        // to true.
        val _tmp: Int = if (entity.enabled) 1 else 0
        statement.bindLong(6, _tmp.toLong())
        statement.bindLong(7, entity.createdAt)
        val _tmp_1: Int = if (entity.isBlacklist) 1 else 0
        statement.bindLong(8, _tmp_1.toLong())
      }
    }
    this.__insertAdapterOfCoreFilterCondition = object : EntityInsertAdapter<CoreFilterCondition>()
        {
      public override fun createQuery(): String {
        // Same id rule as for filters: a condition with id 0 is added and one with an existing id
        // is replaced; filterId ties it to its parent filter row.
        return "INSERT OR REPLACE INTO `core_filter_condition` (`id`,`filterId`,`field`,`matchType`,`values`) VALUES (nullif(?, 0),?,?,?,?)"
      }

      public override fun bind(statement: SQLiteStatement, entity: CoreFilterCondition) {
        statement.bindLong(1, entity.id)
        statement.bindLong(2, entity.filterId)
        statement.bindText(3, entity.field)
        statement.bindText(4, entity.matchType)
        val _tmpValues: List<String>? = entity.values
        val _tmp: String
        // A missing or empty list is stored as an empty string, otherwise as a JSON array.
        if (_tmpValues != null && !_tmpValues.isEmpty()) {
          // For example, a list holding a and b is stored as the text ["a","b"].
          val _tmpJSONArray = JSONArray()
          for (_json_item_storeValue: String in _tmpValues) {
            _tmpJSONArray.put(_json_item_storeValue)
          }
          _tmp = _tmpJSONArray.toString()
        } else {
          _tmp = ""
        }
        statement.bindText(5, _tmp)
      }
    }
    this.__deleteAdapterOfCoreEmailFilter = object :
        EntityDeleteOrUpdateAdapter<CoreEmailFilter>() {
      public override fun createQuery(): String {
        return "DELETE FROM `core_email_filter` WHERE `id` = ?"
      }

      public override fun bind(statement: SQLiteStatement, entity: CoreEmailFilter) {
        statement.bindLong(1, entity.id)
      }
    }
  }

  /**
   * Returns the rowid of the inserted or replaced filter, which is the id to use as filterId when
   * inserting this filter's conditions.
   */
  public override suspend fun insertFilter(filter: CoreEmailFilter): Long = performSuspending(__db,
      false, true) { _connection ->
    val _result: Long = __insertAdapterOfCoreEmailFilter.insertAndReturnId(_connection, filter)
    _result
  }

  /**
   * Runs the delete adapter in a write transaction; an id that is not present changes nothing.
   * This statement does not touch the rows in core_filter_condition.
   */
  public override suspend fun deleteFilter(filter: CoreEmailFilter): Unit = performSuspending(__db,
      false, true) { _connection ->
    __deleteAdapterOfCoreEmailFilter.handle(_connection, filter)
  }

  /**
   * Inserts every condition inside one write transaction, so a failure part way leaves none of the
   * list written; an empty list writes nothing.
   */
  public override suspend fun insertConditions(conditions: List<CoreFilterCondition>): Unit =
      performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfCoreFilterCondition.insert(_connection, conditions)
  }

  /**
   * Deletes by id alone and reports how many rows went: 1 means the filter existed and 0 means it
   * did not.
   */
  public override suspend fun deleteById(filterId: Long): Int {
    val _sql: String = "DELETE FROM core_email_filter WHERE id = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      // The try/finally closes the prepared statement even when stepping throws.
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, filterId)
        _stmt.step()
        // getTotalChangedRows reads SQLite's change count for the statement just stepped, and that
        // count is the Int the method returns.
        getTotalChangedRows(_connection)
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Binds priority first and id second, matching the placeholder order in the SQL; the result is 0
   * when no filter has that id.
   */
  public override suspend fun updatePriority(id: Long, priority: Int): Int {
    val _sql: String = "UPDATE core_email_filter SET priority = ? WHERE id = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, priority.toLong())
        _argIndex = 2
        _stmt.bindLong(_argIndex, id)
        _stmt.step()
        getTotalChangedRows(_connection)
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Removes all conditions of one filter and returns how many went; a filter with no conditions
   * gives 0.
   */
  public override suspend fun deleteConditionsByFilterId(filterId: Long): Int {
    val _sql: String = "DELETE FROM core_filter_condition WHERE filterId = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, filterId)
        _stmt.step()
        getTotalChangedRows(_connection)
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Moves every filter of one account to another account id; condition rows point at filter ids,
   * so they stay attached. Example: three filters under old id a1 become filters of a2, and the
   * method returns 3.
   */
  public override suspend fun updateAccountId(oldAccountId: String, newAccountId: String): Int {
    val _sql: String = "UPDATE core_email_filter SET accountId = ? WHERE accountId = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, newAccountId)
        _argIndex = 2
        _stmt.bindText(_argIndex, oldAccountId)
        _stmt.step()
        getTotalChangedRows(_connection)
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Renames only filters of the given account whose fromFolder equals oldName exactly;
   * targetFolder is left alone.
   */
  public override suspend fun renameFromFolder(
    accountId: String,
    oldName: String,
    newName: String,
  ): Int {
    val _sql: String = "UPDATE core_email_filter SET fromFolder = ? WHERE accountId = ? AND fromFolder = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, newName)
        _argIndex = 2
        _stmt.bindText(_argIndex, accountId)
        _argIndex = 3
        _stmt.bindText(_argIndex, oldName)
        _stmt.step()
        getTotalChangedRows(_connection)
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Counterpart of renameFromFolder for targetFolder; a filter whose fromFolder and targetFolder
   * both equal oldName needs both methods to be fully renamed.
   */
  public override suspend fun renameTargetFolder(
    accountId: String,
    oldName: String,
    newName: String,
  ): Int {
    val _sql: String = "UPDATE core_email_filter SET targetFolder = ? WHERE accountId = ? AND targetFolder = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, newName)
        _argIndex = 2
        _stmt.bindText(_argIndex, accountId)
        _argIndex = 3
        _stmt.bindText(_argIndex, oldName)
        _stmt.step()
        getTotalChangedRows(_connection)
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Detaches a folder from every filter of the account that uses it on either side: a matching
   * folder column becomes empty, the other column keeps its value, and the filter is disabled.
   * Example: for folder Inbox, a filter from Inbox to Archive ends with an empty fromFolder,
   * targetFolder Archive and enabled 0, and the method returns 1.
   */
  public override suspend fun clearFolderRef(accountId: String, folder: String): Int {
    val _sql: String = "UPDATE core_email_filter SET fromFolder = CASE WHEN fromFolder = ? THEN '' ELSE fromFolder END, targetFolder = CASE WHEN targetFolder = ? THEN '' ELSE targetFolder END, enabled = 0 WHERE accountId = ? AND (fromFolder = ? OR targetFolder = ?)"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // folder is bound four times because it appears in both CASE tests and on both sides of
        // the WHERE test; accountId is the third argument.
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, folder)
        _argIndex = 2
        _stmt.bindText(_argIndex, folder)
        _argIndex = 3
        _stmt.bindText(_argIndex, accountId)
        _argIndex = 4
        _stmt.bindText(_argIndex, folder)
        _argIndex = 5
        _stmt.bindText(_argIndex, folder)
        _stmt.step()
        getTotalChangedRows(_connection)
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Counts filters of the account that use the folder on either side, and a filter using it on
   * both sides counts once. The query runs read-only and outside a transaction because it is a
   * single statement.
   */
  public override suspend fun countByFolderRef(accountId: String, folder: String): Int {
    val _sql: String = "SELECT COUNT(*) FROM core_email_filter WHERE accountId = ? AND (fromFolder = ? OR targetFolder = ?)"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, accountId)
        _argIndex = 2
        _stmt.bindText(_argIndex, folder)
        _argIndex = 3
        _stmt.bindText(_argIndex, folder)
        val _result: Int
        // COUNT(*) yields one row even when nothing matches, and its value is then 0.
        if (_stmt.step()) {
          val _tmp: Int
          _tmp = _stmt.getLong(0).toInt()
          _result = _tmp
        } else {
          _result = 0
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Emits the ordinary filters of an account, lowest priority number first with id breaking ties,
   * and emits again whenever either table changes, so editing only a condition also refreshes the
   * list. Blacklist filters are left out.
   */
  public override fun observeFilters(accountId: String): Flow<List<FilterWithConditions>> {
    val _sql: String = "SELECT * FROM core_email_filter WHERE accountId = ? AND isBlacklist = 0 ORDER BY priority ASC, id ASC"
    return createFlow(__db, true, arrayOf("core_filter_condition",
        "core_email_filter")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, accountId)
        // Column positions are looked up by name because SELECT * fixes no order in the SQL; a
        // missing column throws.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfAccountId: Int = getColumnIndexOrThrow(_stmt, "accountId")
        val _columnIndexOfFromFolder: Int = getColumnIndexOrThrow(_stmt, "fromFolder")
        val _columnIndexOfTargetFolder: Int = getColumnIndexOrThrow(_stmt, "targetFolder")
        val _columnIndexOfPriority: Int = getColumnIndexOrThrow(_stmt, "priority")
        val _columnIndexOfEnabled: Int = getColumnIndexOrThrow(_stmt, "enabled")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfIsBlacklist: Int = getColumnIndexOrThrow(_stmt, "isBlacklist")
        val _collectionRelation: LongSparseArray<ArrayList<CoreFilterCondition>> =
            LongSparseArray<ArrayList<CoreFilterCondition>>()
        // First pass: one empty list per filter id, so fetchConditions knows which ids to load and
        // a filter without conditions still ends up with an empty list.
        while (_stmt.step()) {
          val _key: Long
          _key = _stmt.getLong(_columnIndexOfId)
          if (_collectionRelation.indexOfKey(_key) < 0) {
            _collectionRelation.put(_key, ArrayList<CoreFilterCondition>())
          }
        }
        // reset rewinds the same statement and keeps its bindings, so the second pass can reread
        // the rows after the conditions are loaded.
        _stmt.reset()
        // Loading all conditions with one IN query here avoids a separate query per filter.
        fetchConditions(_connection, _collectionRelation)
        val _result: ArrayList<FilterWithConditions> = ArrayList<FilterWithConditions>()
        while (_stmt.step()) {
          val _item: FilterWithConditions
          val _item_1: CoreEmailFilter
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpAccountId: String
          _tmpAccountId = _stmt.getText(_columnIndexOfAccountId)
          val _tmpFromFolder: String
          _tmpFromFolder = _stmt.getText(_columnIndexOfFromFolder)
          val _tmpTargetFolder: String
          _tmpTargetFolder = _stmt.getText(_columnIndexOfTargetFolder)
          val _tmpPriority: Int
          _tmpPriority = _stmt.getLong(_columnIndexOfPriority).toInt()
          val _tmpEnabled: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfEnabled).toInt()
          // Any nonzero stored value reads as true.
          _tmpEnabled = _tmp != 0
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpIsBlacklist: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfIsBlacklist).toInt()
          _tmpIsBlacklist = _tmp_1 != 0
          _item_1 =
              CoreEmailFilter(id = _tmpId, accountId = _tmpAccountId, fromFolder = _tmpFromFolder, targetFolder = _tmpTargetFolder, priority = _tmpPriority, enabled = _tmpEnabled, createdAt = _tmpCreatedAt, isBlacklist = _tmpIsBlacklist)
          // Every id from the first pass has a list, so this lookup finds one as long as both
          // passes read the same rows, which the transaction around the flow query keeps steady.
          val _tmpConditions: ArrayList<CoreFilterCondition>? =
              _collectionRelation.get(_stmt.getLong(_columnIndexOfId))
          if (_tmpConditions == null) {
            error("Required value was null.")
          }
          _item = FilterWithConditions(filter = _item_1, conditions = _tmpConditions)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns only enabled filters of one source folder, with blacklist filters first, then ordered
   * by priority, then by id. Example: an enabled blacklist filter with priority 5 comes before an
   * ordinary filter with priority 1.
   */
  public override suspend fun getActiveFiltersForFolder(accountId: String,
      fromFolder: String): List<FilterWithConditions> {
    val _sql: String = "SELECT * FROM core_email_filter WHERE accountId = ? AND fromFolder = ? AND enabled = 1 ORDER BY isBlacklist DESC, priority ASC, id ASC"
    // Read-only but inside a transaction, so the filter rows and the conditions query see the same
    // database state.
    return performSuspending(__db, true, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, accountId)
        _argIndex = 2
        _stmt.bindText(_argIndex, fromFolder)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfAccountId: Int = getColumnIndexOrThrow(_stmt, "accountId")
        val _columnIndexOfFromFolder: Int = getColumnIndexOrThrow(_stmt, "fromFolder")
        val _columnIndexOfTargetFolder: Int = getColumnIndexOrThrow(_stmt, "targetFolder")
        val _columnIndexOfPriority: Int = getColumnIndexOrThrow(_stmt, "priority")
        val _columnIndexOfEnabled: Int = getColumnIndexOrThrow(_stmt, "enabled")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfIsBlacklist: Int = getColumnIndexOrThrow(_stmt, "isBlacklist")
        val _collectionRelation: LongSparseArray<ArrayList<CoreFilterCondition>> =
            LongSparseArray<ArrayList<CoreFilterCondition>>()
        while (_stmt.step()) {
          val _key: Long
          _key = _stmt.getLong(_columnIndexOfId)
          if (_collectionRelation.indexOfKey(_key) < 0) {
            _collectionRelation.put(_key, ArrayList<CoreFilterCondition>())
          }
        }
        // Without this rewind the second loop would find no rows left, and the result would be
        // empty.
        _stmt.reset()
        fetchConditions(_connection, _collectionRelation)
        val _result: ArrayList<FilterWithConditions> = ArrayList<FilterWithConditions>()
        // Second pass builds one FilterWithConditions per row in query order, so the ORDER BY
        // sequence carries into the returned list.
        while (_stmt.step()) {
          val _item: FilterWithConditions
          val _item_1: CoreEmailFilter
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpAccountId: String
          _tmpAccountId = _stmt.getText(_columnIndexOfAccountId)
          val _tmpFromFolder: String
          _tmpFromFolder = _stmt.getText(_columnIndexOfFromFolder)
          val _tmpTargetFolder: String
          _tmpTargetFolder = _stmt.getText(_columnIndexOfTargetFolder)
          val _tmpPriority: Int
          _tmpPriority = _stmt.getLong(_columnIndexOfPriority).toInt()
          val _tmpEnabled: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfEnabled).toInt()
          _tmpEnabled = _tmp != 0
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpIsBlacklist: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfIsBlacklist).toInt()
          _tmpIsBlacklist = _tmp_1 != 0
          _item_1 =
              CoreEmailFilter(id = _tmpId, accountId = _tmpAccountId, fromFolder = _tmpFromFolder, targetFolder = _tmpTargetFolder, priority = _tmpPriority, enabled = _tmpEnabled, createdAt = _tmpCreatedAt, isBlacklist = _tmpIsBlacklist)
          val _tmpConditions: ArrayList<CoreFilterCondition>? =
              _collectionRelation.get(_stmt.getLong(_columnIndexOfId))
          if (_tmpConditions == null) {
            error("Required value was null.")
          }
          _item = FilterWithConditions(filter = _item_1, conditions = _tmpConditions)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns every blacklist filter of the account, enabled or not; with no ORDER BY, the order is
   * whatever SQLite yields.
   */
  public override suspend fun getBlacklistFilters(accountId: String):
      List<FilterWithConditions> {
    val _sql: String = "SELECT * FROM core_email_filter WHERE accountId = ? AND isBlacklist = 1"
    return performSuspending(__db, true, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, accountId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfAccountId: Int = getColumnIndexOrThrow(_stmt, "accountId")
        val _columnIndexOfFromFolder: Int = getColumnIndexOrThrow(_stmt, "fromFolder")
        val _columnIndexOfTargetFolder: Int = getColumnIndexOrThrow(_stmt, "targetFolder")
        val _columnIndexOfPriority: Int = getColumnIndexOrThrow(_stmt, "priority")
        val _columnIndexOfEnabled: Int = getColumnIndexOrThrow(_stmt, "enabled")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfIsBlacklist: Int = getColumnIndexOrThrow(_stmt, "isBlacklist")
        val _collectionRelation: LongSparseArray<ArrayList<CoreFilterCondition>> =
            LongSparseArray<ArrayList<CoreFilterCondition>>()
        while (_stmt.step()) {
          val _key: Long
          _key = _stmt.getLong(_columnIndexOfId)
          if (_collectionRelation.indexOfKey(_key) < 0) {
            _collectionRelation.put(_key, ArrayList<CoreFilterCondition>())
          }
        }
        _stmt.reset()
        fetchConditions(_connection, _collectionRelation)
        val _result: ArrayList<FilterWithConditions> = ArrayList<FilterWithConditions>()
        while (_stmt.step()) {
          val _item: FilterWithConditions
          val _item_1: CoreEmailFilter
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpAccountId: String
          _tmpAccountId = _stmt.getText(_columnIndexOfAccountId)
          val _tmpFromFolder: String
          _tmpFromFolder = _stmt.getText(_columnIndexOfFromFolder)
          val _tmpTargetFolder: String
          _tmpTargetFolder = _stmt.getText(_columnIndexOfTargetFolder)
          val _tmpPriority: Int
          _tmpPriority = _stmt.getLong(_columnIndexOfPriority).toInt()
          val _tmpEnabled: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfEnabled).toInt()
          _tmpEnabled = _tmp != 0
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpIsBlacklist: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfIsBlacklist).toInt()
          _tmpIsBlacklist = _tmp_1 != 0
          _item_1 =
              CoreEmailFilter(id = _tmpId, accountId = _tmpAccountId, fromFolder = _tmpFromFolder, targetFolder = _tmpTargetFolder, priority = _tmpPriority, enabled = _tmpEnabled, createdAt = _tmpCreatedAt, isBlacklist = _tmpIsBlacklist)
          val _tmpConditions: ArrayList<CoreFilterCondition>? =
              _collectionRelation.get(_stmt.getLong(_columnIndexOfId))
          if (_tmpConditions == null) {
            error("Required value was null.")
          }
          _item = FilterWithConditions(filter = _item_1, conditions = _tmpConditions)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Live form of getBlacklistFilters with the newest createdAt first; like observeFilters, it
   * reruns when either table changes.
   */
  public override fun observeBlacklistFilters(accountId: String):
      Flow<List<FilterWithConditions>> {
    val _sql: String = "SELECT * FROM core_email_filter WHERE accountId = ? AND isBlacklist = 1 ORDER BY createdAt DESC"
    return createFlow(__db, true, arrayOf("core_filter_condition",
        "core_email_filter")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, accountId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfAccountId: Int = getColumnIndexOrThrow(_stmt, "accountId")
        val _columnIndexOfFromFolder: Int = getColumnIndexOrThrow(_stmt, "fromFolder")
        val _columnIndexOfTargetFolder: Int = getColumnIndexOrThrow(_stmt, "targetFolder")
        val _columnIndexOfPriority: Int = getColumnIndexOrThrow(_stmt, "priority")
        val _columnIndexOfEnabled: Int = getColumnIndexOrThrow(_stmt, "enabled")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfIsBlacklist: Int = getColumnIndexOrThrow(_stmt, "isBlacklist")
        val _collectionRelation: LongSparseArray<ArrayList<CoreFilterCondition>> =
            LongSparseArray<ArrayList<CoreFilterCondition>>()
        while (_stmt.step()) {
          val _key: Long
          _key = _stmt.getLong(_columnIndexOfId)
          if (_collectionRelation.indexOfKey(_key) < 0) {
            _collectionRelation.put(_key, ArrayList<CoreFilterCondition>())
          }
        }
        _stmt.reset()
        fetchConditions(_connection, _collectionRelation)
        val _result: ArrayList<FilterWithConditions> = ArrayList<FilterWithConditions>()
        while (_stmt.step()) {
          val _item: FilterWithConditions
          val _item_1: CoreEmailFilter
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpAccountId: String
          _tmpAccountId = _stmt.getText(_columnIndexOfAccountId)
          val _tmpFromFolder: String
          _tmpFromFolder = _stmt.getText(_columnIndexOfFromFolder)
          val _tmpTargetFolder: String
          _tmpTargetFolder = _stmt.getText(_columnIndexOfTargetFolder)
          val _tmpPriority: Int
          _tmpPriority = _stmt.getLong(_columnIndexOfPriority).toInt()
          val _tmpEnabled: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfEnabled).toInt()
          _tmpEnabled = _tmp != 0
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpIsBlacklist: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfIsBlacklist).toInt()
          _tmpIsBlacklist = _tmp_1 != 0
          _item_1 =
              CoreEmailFilter(id = _tmpId, accountId = _tmpAccountId, fromFolder = _tmpFromFolder, targetFolder = _tmpTargetFolder, priority = _tmpPriority, enabled = _tmpEnabled, createdAt = _tmpCreatedAt, isBlacklist = _tmpIsBlacklist)
          val _tmpConditions: ArrayList<CoreFilterCondition>? =
              _collectionRelation.get(_stmt.getLong(_columnIndexOfId))
          if (_tmpConditions == null) {
            error("Required value was null.")
          }
          _item = FilterWithConditions(filter = _item_1, conditions = _tmpConditions)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Runs the superclass body inside one transaction, so its steps either all commit or, if it
   * throws, all roll back.
   */
  public override suspend fun renameFolderReference(
    accountId: String,
    oldName: String,
    newName: String,
  ) = performInTransactionSuspending(__db) {
    super@CoreEmailFilterDao_Impl.renameFolderReference(accountId, oldName, newName)
  }

  /**
   * Same transaction wrapping: whatever writes the superclass body makes commit together or not at
   * all.
   */
  public override suspend fun upsertFilterWithConditions(filter: CoreEmailFilter,
      conditions: List<CoreFilterCondition>) = performInTransactionSuspending(__db) {
    super@CoreEmailFilterDao_Impl.upsertFilterWithConditions(filter, conditions)
  }

  /**
   * All changes the superclass body makes are committed as one unit, or rolled back together if it
   * throws.
   */
  public override suspend fun reorderFilters(orderedIds: List<Long>) {
    performInTransactionSuspending(__db) {
      super@CoreEmailFilterDao_Impl.reorderFilters(orderedIds)
    }
  }

  /**
   * Fills the lists in the map with conditions whose filterId is a key of the map, so callers must
   * put one list per key first. An empty map returns without querying.
   */
  private fun fetchConditions(_connection: SQLiteConnection,
      _map: LongSparseArray<ArrayList<CoreFilterCondition>>) {
    if (_map.isEmpty()) {
      return
    }
    // Large key sets are fetched in chunks to stay under SQLite's bind-argument limit.
    if (_map.size() > 999) {
      // Each chunk of keys comes back through this same method, which then handles it like a small
      // map.
      recursiveFetchLongSparseArray(_map, true) { _tmpMap ->
        fetchConditions(_connection, _tmpMap)
      }
      return
    }
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append(
        "SELECT `id`,`filterId`,`field`,`matchType`,`values` FROM `core_filter_condition` WHERE `filterId` IN (")
    val _inputSize: Int = _map.size()
    // One placeholder per key, so a map of 3 ids produces IN (?,?,?).
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    var _argIndex: Int = 1
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      // Keys are bound in the map's sorted key order; the order has no effect on an IN test.
      for (i in 0 until _map.size()) {
        val _item: Long = _map.keyAt(i)
        _stmt.bindLong(_argIndex, _item)
        _argIndex++
      }
      // If the filterId column cannot be found, the lists stay empty; the return still closes the
      // statement through finally.
      val _itemKeyIndex: Int = getColumnIndex(_stmt, "filterId")
      if (_itemKeyIndex == -1) {
        return
      }
      // These fixed indexes match the explicit column list in the SELECT above, so reordering that
      // list means changing these too.
      val _columnIndexOfId: Int = 0
      val _columnIndexOfFilterId: Int = 1
      val _columnIndexOfField: Int = 2
      val _columnIndexOfMatchType: Int = 3
      val _columnIndexOfValues: Int = 4
      while (_stmt.step()) {
        val _tmpKey: Long
        _tmpKey = _stmt.getLong(_itemKeyIndex)
        // Rows whose filterId is not a key of the map are skipped.
        val _tmpRelation: ArrayList<CoreFilterCondition>? = _map.get(_tmpKey)
        if (_tmpRelation != null) {
          val _item_1: CoreFilterCondition
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpFilterId: Long
          _tmpFilterId = _stmt.getLong(_columnIndexOfFilterId)
          val _tmpField: String
          _tmpField = _stmt.getText(_columnIndexOfField)
          val _tmpMatchType: String
          _tmpMatchType = _stmt.getText(_columnIndexOfMatchType)
          val _tmpValues: String
          _tmpValues = _stmt.getText(_columnIndexOfValues)
          val _tmpValuesConverted: List<String>
          // The values text is parsed by the converter, not by the JSONArray code used on write,
          // so both sides must agree on the format.
          _tmpValuesConverted = `__coreLabelsConverter`.fromJson(_tmpValues)
          _item_1 =
              CoreFilterCondition(id = _tmpId, filterId = _tmpFilterId, field = _tmpField, matchType = _tmpMatchType, values = _tmpValuesConverted)
          _tmpRelation.add(_item_1)
        }
      }
    } finally {
      _stmt.close()
    }
  }

  public companion object {
    /**
     * Returns no converter classes; CoreLabelsConverter is created inside this class instead.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
