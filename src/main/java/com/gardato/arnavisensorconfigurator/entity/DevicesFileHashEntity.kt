/*
 * Row of the devices_file_hashes table holding one hash string, where an id of 0 lets Room assign
 * the key.
 */
package com.gardato.arnavisensorconfigurator.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "devices_file_hashes")
data class DevicesFileHashEntity(
    @PrimaryKey(autoGenerate = true)
    val id: Int = 0,
    @ColumnInfo("hash")
    val hash: String
)
