package com.obralix.coremail.db.dao

/**
 * SQL fragments for message status and snooze filtering.
 */
private const val REAL_STATE = "2147483647, 2"

private const val UI_STATUS = "2147483647, 1, 4"

private const val SEARCH_STATE_WITH_LOCK = "2147483647, 2, 3"

private const val RANGED_STATE = "(status IN (2147483647, 999) OR status < 0)"

/**
 * If any messageId in the subquery is NULL, NOT IN matches no row.
 */
private const val NOT_SNOOZED = "id NOT IN (SELECT messageId FROM core_snooze_message)"
