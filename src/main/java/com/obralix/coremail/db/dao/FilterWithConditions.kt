package com.obralix.coremail.db.dao

import com.obralix.coremail.db.entity.CoreEmailFilter
import com.obralix.coremail.db.entity.CoreFilterCondition

/**
 * A filter together with its conditions.
 */
data class FilterWithConditions(
    val filter: CoreEmailFilter,

    val conditions: List<CoreFilterCondition>,
)
