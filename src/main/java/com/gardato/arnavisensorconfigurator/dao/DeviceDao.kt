/*
 * Room access for stored devices: a batch insert that overwrites rows on key conflict, and a
 * lookup by MAC that returns null when none matches.
 */
package com.gardato.arnavisensorconfigurator.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.gardato.arnavisensorconfigurator.entity.DeviceEntity

@Dao
interface DeviceDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertList(devices: List<DeviceEntity>)
    @Query("SELECT * FROM devices WHERE mac = :mac")
    fun getDeviceByMac(mac: String): DeviceEntity?
}
