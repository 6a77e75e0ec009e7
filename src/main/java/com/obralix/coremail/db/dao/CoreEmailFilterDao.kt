package com.obralix.coremail.db.dao

import androidx.room.Dao
import androidx.room.OnConflictStrategy
import com.obralix.coremail.db.entity.CoreEmailFilter
import com.obralix.coremail.db.entity.CoreFilterCondition
import kotlinx.coroutines.flow.Flow

@Dao
abstract class CoreEmailFilterDao : DaoFunctions<CoreEmailFilterDao.Func> {
	/**
	 * One Func is created lazily and shared for the lifetime of this DAO instance.
	 */
	override val funcs: Func by lazy { Func() }

	inner class Func {
		private val room = this@CoreEmailFilterDao

		fun observeFilters(accountId: String) = room.observeFilters(accountId)

		suspend fun deleteFilter(filterId: Long) {
			// The deleted-row count is discarded, so a missing id fails silently.
			room.deleteById(filterId)
		}

		suspend fun updateAccountId(oldAccountId: String, newAccountId: String) {
			room.updateAccountId(oldAccountId, newAccountId)
		}

		suspend fun upsertFilterWithConditions(filter: CoreEmailFilter, conditions: List<CoreFilterCondition>) =
			room.upsertFilterWithConditions(filter, conditions)

		suspend fun getActiveFiltersForFolder(accountId: String, fromFolder: String) =
			room.getActiveFiltersForFolder(accountId, fromFolder)

		suspend fun getBlacklistFilters(accountId: String) = room.getBlacklistFilters(accountId)

		fun observeBlacklistFilters(accountId: String) = room.observeBlacklistFilters(accountId)

		suspend fun reorderFilters(orderedIds: List<Long>) {
			room.reorderFilters(orderedIds)
		}

		/** Count filters that reference [folder] as source folder or move target. */
		suspend fun countFiltersReferencingFolder(accountId: String, folder: String) =
			room.countByFolderRef(accountId, folder)

		/** Clear stale folder references when a folder is deleted; returns rows changed. */
		suspend fun clearFiltersReferencingFolder(accountId: String, folder: String) =
			room.clearFolderRef(accountId, folder)

		/** Rename folder references in filters after a folder rename; returns rows changed. */
		suspend fun renameFolderReference(accountId: String, oldName: String, newName: String) =
			room.renameFolderReference(accountId, oldName, newName)
	}

	// ── Core CRUD ──────────────────────────────────────────────────────────────

	@androidx.room.Query("SELECT * FROM core_email_filters WHERE accountId = :accountId ORDER BY priority ASC")
	abstract fun observeFilters(accountId: String): Flow<@JvmSuppressWildcards List<FilterWithConditions>>

	@androidx.room.Insert(onConflict = OnConflictStrategy.REPLACE)
	abstract suspend fun insertFilter(filter: CoreEmailFilter): Long

	@androidx.room.Query("DELETE FROM core_email_filters WHERE id = :filterId")
	abstract suspend fun deleteById(filterId: Long): Int

	@androidx.room.Delete
	abstract suspend fun deleteFilter(filter: CoreEmailFilter)

	/** Atomically replace the filter rule and all its conditions; returns the filter id. */
	@androidx.room.Transaction
	open suspend fun upsertFilterWithConditions(filter: CoreEmailFilter, conditions: List<CoreFilterCondition>): Long {
		// REPLACE deletes any row that conflicts and inserts a fresh one, and the id it returns is
		// the one the conditions are keyed to. The filter must therefore be written before its
		// conditions.
		val filterId = insertFilter(filter)
		// Old conditions are removed so that ones dropped by the caller do not survive the save.
		// For a brand-new filter this deletes nothing.
		deleteConditionsByFilterId(filterId)
		// An empty list leaves the filter saved with no conditions at all.
		if (conditions.isNotEmpty()) {
			// Any filterId already on the incoming conditions is overwritten with the id just
			// returned.
			insertConditions(conditions.map { it.copy(filterId = filterId) })
		}
		return filterId
	}

	/** Update all filters belonging to [oldAccountId] to use [newAccountId]. */
	@androidx.room.Query("UPDATE core_email_filters SET accountId = :newAccountId WHERE accountId = :oldAccountId")
	abstract suspend fun updateAccountId(oldAccountId: String, newAccountId: String): Int

	/** Update a filter's priority. */
	@androidx.room.Query("UPDATE core_email_filters SET priority = :priority WHERE id = :id")
	abstract suspend fun updatePriority(id: Long, priority: Int): Int

	/** Batch re-ordering: write priorities 0, 1, 2, … based on list order. */
	@androidx.room.Transaction
	open suspend fun reorderFilters(orderedIds: List<Long>) {
		// The index becomes the priority, so [7, 3, 9] gives 7→0, 3→1 and 9→2. Filters not in the
		// list keep their old priority, and unknown ids update nothing.
		orderedIds.forEachIndexed { idx, id -> updatePriority(id, idx) }
	}

	// ── Fast-filter variants ──────────────────────────────────────────────────

	/** Active filters for [accountId] whose [fromFolder] matches, ordered by priority. */
	@androidx.room.Query(
		"SELECT * FROM core_email_filters WHERE accountId = :accountId AND isActive = 1 AND (filterFolder IS NULL OR filterFolder = :fromFolder) AND action != 'DELETE_BLACKLIST' ORDER BY priority ASC"
	)
	/**
	 * A null filterFolder matches every folder. Blacklist filters are left out here and read
	 * through their own queries.
	 */
	abstract suspend fun getActiveFiltersForFolder(accountId: String, fromFolder: String):
	@JvmSuppressWildcards List<FilterWithConditions>

	// ── DELETE_BLACKLIST variants ──────────────────────────────────────────────

	/** Non-Flow snapshot of the active blacklist filters. */
	@androidx.room.Query(
		"SELECT * FROM core_email_filters WHERE accountId = :accountId AND action = 'DELETE_BLACKLIST' AND isActive = 1 ORDER BY priority ASC"
	)
	abstract suspend fun getBlacklistFilters(accountId: String): @JvmSuppressWildcards List<FilterWithConditions>

	/** Reactive Flow of the active blacklist filters. */
	@androidx.room.Query(
		"SELECT * FROM core_email_filters WHERE accountId = :accountId AND action = 'DELETE_BLACKLIST' AND isActive = 1 ORDER BY priority ASC"
	)
	abstract fun observeBlacklistFilters(accountId: String): Flow<@JvmSuppressWildcards List<FilterWithConditions>>

	// ── Folder reference guards ────────────────────────────────────────────────

	/** Count filters referencing [folder] as source folder or move target. */
	@androidx.room.Query(
		"SELECT COUNT(*) FROM core_email_filters WHERE accountId = :accountId AND (filterFolder = :folder OR (action = 'MOVE_TO' AND targetFolder = :folder))"
	)
	/**
	 * targetFolder only counts for MOVE_TO filters, and targets on other actions are ignored.
	 */
	abstract suspend fun countByFolderRef(accountId: String, folder: String): Int

	/** Clear stale source-folder references and disable move filters targeting a deleted [folder]. */
	@androidx.room.Query(
		"UPDATE core_email_filters SET filterFolder = CASE WHEN filterFolder = :folder THEN NULL ELSE filterFolder END, isActive = CASE WHEN action = 'MOVE_TO' AND targetFolder = :folder THEN 0 ELSE isActive END WHERE accountId = :accountId AND (filterFolder = :folder OR (action = 'MOVE_TO' AND targetFolder = :folder))"
	)
	/**
	 * This uses the same WHERE clause as countByFolderRef, so it returns the count that query
	 * would have given. A cleared source folder becomes null, so that filter then applies to every
	 * folder in getActiveFiltersForFolder. Move filters that targeted the folder are turned off
	 * instead.
	 */
	abstract suspend fun clearFolderRef(accountId: String, folder: String): Int

	// ── Folder rename helpers ──────────────────────────────────────────────────

	/** Update source-folder references when a folder is renamed. */
	@androidx.room.Query(
		"UPDATE core_email_filters SET filterFolder = :newName WHERE accountId = :accountId AND filterFolder = :oldName"
	)
	abstract suspend fun renameFromFolder(accountId: String, oldName: String, newName: String): Int

	/** Update target-folder references in MOVE_TO actions when a folder is renamed. */
	@androidx.room.Query(
		"UPDATE core_email_filters SET targetFolder = :newName WHERE accountId = :accountId AND action = 'MOVE_TO' AND targetFolder = :oldName"
	)
	/**
	 * A row whose filterFolder and targetFolder both equal oldName is counted by both updates, so
	 * the sum is 2 for that single filter.
	 */
	abstract suspend fun renameTargetFolder(accountId: String, oldName: String, newName: String): Int

	/** Convenience: rename both source and target folder references in one call. */
	@androidx.room.Transaction
	open suspend fun renameFolderReference(accountId: String, oldName: String, newName: String): Int =
		renameFromFolder(accountId, oldName, newName) + renameTargetFolder(accountId, oldName, newName)

	// ── Condition helpers ──────────────────────────────────────────────────────

	/** Insert a list of conditions atomically. */
	@androidx.room.Insert(onConflict = OnConflictStrategy.REPLACE)
	abstract suspend fun insertConditions(conditions: List<CoreFilterCondition>)

	/** Delete all conditions for a filterId (before re-saving). */
	@androidx.room.Query("DELETE FROM core_filter_conditions WHERE filterId = :filterId")
	abstract suspend fun deleteConditionsByFilterId(filterId: Long): Int

}
