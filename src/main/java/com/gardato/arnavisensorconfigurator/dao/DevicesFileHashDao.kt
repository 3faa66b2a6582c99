/*
 * Room access for recorded file hashes: inserts replace on key conflict, and findHash counts
 * matching rows, so zero means an unseen hash.
 */
package com.gardato.arnavisensorconfigurator.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.gardato.arnavisensorconfigurator.entity.DevicesFileHashEntity

@Dao
interface DevicesFileHashDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(hash: DevicesFileHashEntity)

    @Query("SELECT COUNT(*) FROM devices_file_hashes WHERE hash = :hash")
    fun findHash(hash: String): Int
}
