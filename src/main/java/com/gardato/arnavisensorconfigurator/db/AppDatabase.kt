/*
 * Room database over the devices and devices_file_hashes tables, reached through DAO accessors
 * that Room implements. Any entity change needs a higher version, and no schema file is exported.
 */
package com.gardato.arnavisensorconfigurator.db

import androidx.room.Database
import androidx.room.RoomDatabase
import com.gardato.arnavisensorconfigurator.dao.DeviceDao
import com.gardato.arnavisensorconfigurator.dao.DevicesFileHashDao
import com.gardato.arnavisensorconfigurator.entity.DeviceEntity
import com.gardato.arnavisensorconfigurator.entity.DevicesFileHashEntity

@Database(entities = [DeviceEntity::class, DevicesFileHashEntity::class], version = 1, exportSchema = false)
abstract class AppDatabase : RoomDatabase() {
    abstract fun deviceDao(): DeviceDao
    abstract fun devicesFileHashDao(): DevicesFileHashDao
}
