/*
 * Defines a Room table of conditions that belong to a CoreEmailFilter through filterId, each
 * holding a field name, a match type and a list of values.
 */
package com.obralix.coremail.db.entity

import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * CASCADE deletes a filter's conditions when that filter row is deleted, and the filterId index
 * serves that cascade and lookups by filter.
 */
@Entity(
    tableName = "filter_conditions",
    foreignKeys = [ForeignKey(
        entity = CoreEmailFilter::class,
        parentColumns = ["id"],
        childColumns = ["filterId"],
        onDelete = ForeignKey.CASCADE
    )],
    indices = [Index("filterId")]
)
/**
 * Room stores the List<String> column only through a registered type converter.
 */
data class CoreFilterCondition(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val filterId: Long,
    val field: String,
    val matchType: String,
    val values: List<String>
)
