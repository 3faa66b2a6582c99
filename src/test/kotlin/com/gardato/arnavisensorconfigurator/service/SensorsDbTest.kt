/*
 * Checks that SensorsDb imports its device table from the app assets into Room, answers MAC
 * lookups and skips a file it has already imported. It runs on Dispatchers.IO because Room refuses
 * queries on the main thread by default.
 */
package com.gardato.arnavisensorconfigurator.service

import android.content.Context
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import com.gardato.arnavisensorconfigurator.db.AppDatabase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SensorsDbTest {

    private val context = ApplicationProvider.getApplicationContext<Context>()

    @Test
    fun importsTheDeviceTableOncePerFileVersion() = runBlocking(Dispatchers.IO) {
        val sensorsDb = SensorsDb(context, context.assets)
        var completed = false
        sensorsDb.loadFiles { completed = true }

        // loadFiles has already called its completion callback by the time it returns here.
        assertTrue(completed)
        assertEquals(104, sensorsDb.getDeviceIdByMac("C0:00:00:00:00:04"))
        assertNull(sensorsDb.getDeviceIdByMac("C0:00:00:00:00:99"))

        // A row removed after the import stays removed: the second load skips the known file.
        val db = Room.databaseBuilder(context, AppDatabase::class.java, "asc_database").build()
        db.openHelper.writableDatabase.execSQL("DELETE FROM devices WHERE mac = ?", arrayOf("C0:00:00:00:00:04"))
        db.close()
        SensorsDb(context, context.assets).loadFiles {}
        // The first SensorsDb instance sees the deletion, so lookups query the database rather
        // than a copy held in memory. Other rows stay untouched.
        assertNull(sensorsDb.getDeviceIdByMac("C0:00:00:00:00:04"))
        assertEquals(101, sensorsDb.getDeviceIdByMac("C0:00:00:00:00:01"))
    }
}
