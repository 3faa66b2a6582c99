/*
 * Checks that AnalyticsDataService turns each statistics object, a new password and a fuel table
 * into one record per MAC address on StatisticsServer, with the expected keys and string values. A
 * server is started for every test instance and closed after each test, so record lookups see only
 * that test's sends. sensorRecord rebuilds the fields common to sensor records from AppInfoService
 * and the current UserLocationService location. Because of that, expectations follow whatever
 * location is set when the assertion runs. The last test sets that location through the platform
 * location service before sending.
 */
package com.gardato.arnavisensorconfigurator.service

import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.gardato.arnavisensorconfigurator.data.FuelTableRowData
import com.gardato.arnavisensorconfigurator.data.StatisticBasData
import com.gardato.arnavisensorconfigurator.data.StatisticBgsData
import com.gardato.arnavisensorconfigurator.data.StatisticBlsData
import com.gardato.arnavisensorconfigurator.data.StatisticBmsData
import com.gardato.arnavisensorconfigurator.data.StatisticBrsData
import com.gardato.arnavisensorconfigurator.data.StatisticBtsData
import com.gardato.arnavisensorconfigurator.data.StatisticHlsData
import com.gardato.arnavisensorconfigurator.standin.StatisticsServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AnalyticsDataServiceTest {

    private val server = StatisticsServer.start()

    @After
    fun stop() = server.close()

    /**
     * single() fails when a MAC has no record or more than one, so each send must produce exactly
     * one record.
     */
    private fun record(mac: String) = server.records(mac).single()

    /**
     * Keys passed in fields come after the common ones in mapOf, so a repeated key would replace
     * the common value. The MAC loses its colons, "C0:00:00:00:00:05" becoming "C00000000005". bat
     * 3.1 and fws 1.2 match the second and third constructor arguments that every send uses.
     */
    private fun sensorRecord(mac: String, vararg fields: Pair<String, String>) = mapOf(
        "ver" to "1", "mac" to mac.replace(":", ""), "bat" to "3.1", "fws" to "1.2",
        "mav" to AppInfoService.appVersion, "mos" to AppInfoService.osVersion, "mpv" to AppInfoService.modelVersion,
        "lal" to UserLocationService.userLocation.let { "${it.latitude},${it.longitude}" }, *fields
    )

    @Test
    fun eachSensorRecordReachesTheServerWithItsFields() {
        // Every numeric argument after 1.2 differs, so a field wired to the wrong argument changes
        // a value. Keys do not follow constructor order: for BAS, vo3 takes the first of these
        // arguments (3 is cdt, 4 is vo3), vo1 the third (5) and vo4 the fourth (6).
        AnalyticsDataService.sendSensorBasData(StatisticBasData("C0:00:00:00:00:01", 3.1, 1.2, 3, 4, 5, 6, 7.5, 8, 9, 10, 11, 12, 13, 14, 15))
        AnalyticsDataService.sendSensorBgsData(StatisticBgsData("C0:00:00:00:00:02", 3.1, 1.2, 3, 4, 5, 6, 7, 8))
        AnalyticsDataService.sendSensorBlsData(StatisticBlsData("C0:00:00:00:00:03", 3.1, 1.2, 3, 4, 5.5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15))
        AnalyticsDataService.sendSensorBmsData(StatisticBmsData("C0:00:00:00:00:04", 3.1, 1.2, 3, 4, 5.5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16))
        AnalyticsDataService.sendSensorBrsData(StatisticBrsData("C0:00:00:00:00:05", 3.1, 1.2, 3, 4.0, 5, 6, 7, 8))
        AnalyticsDataService.sendSensorBtsData(StatisticBtsData("C0:00:00:00:00:06", 3.1, 1.2, 3, 4.5, 5, 6, 7, 8, 9, 10, 11))
        AnalyticsDataService.sendSensorHlsData(StatisticHlsData("C0:00:00:00:00:07", 3.1, 1.2, 3, 4, 5.5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15))

        assertEquals(sensorRecord("C0:00:00:00:00:01", "cdt" to "3", "vo1" to "5", "vo2" to "7.5", "vo3" to "4", "vo4" to "6",
            "tow" to "9", "cor" to "10", "coc" to "11", "coa" to "12", "cof" to "15", "cnt" to "13", "vof" to "8", "err" to "14"),
            record("C0:00:00:00:00:01"))
        assertEquals(sensorRecord("C0:00:00:00:00:02", "tow" to "3", "cor" to "4", "coc" to "5", "coa" to "6", "cnt" to "7", "err" to "8"),
            record("C0:00:00:00:00:02"))
        // BLS and HLS data take identical argument lists and map them to the same keys, so one
        // expectation serves both.
        val levelSensor = arrayOf("cdt" to "3", "vo1" to "4", "vo2" to "5.5", "tow" to "6", "cor" to "7", "coc" to "8", "coa" to "9",
            "cof" to "12", "coe" to "13", "cop" to "15", "cnt" to "10", "vof" to "14", "err" to "11")
        assertEquals(sensorRecord("C0:00:00:00:00:03", *levelSensor), record("C0:00:00:00:00:03"))
        assertEquals(sensorRecord("C0:00:00:00:00:04", "cdt" to "3", "vo1" to "4", "vo2" to "5.5", "vo3" to "6", "tow" to "10",
            "cor" to "11", "coc" to "12", "coa" to "13", "cof" to "7", "coe" to "8", "cop" to "14", "cnt" to "15", "vof" to "9", "err" to "16"),
            record("C0:00:00:00:00:04"))
        // The BRS value 4.0 is a Double and must appear as "4.0", not "4".
        assertEquals(sensorRecord("C0:00:00:00:00:05", "cdt" to "3", "vo1" to "4.0", "tow" to "5", "cor" to "6", "coc" to "7", "coa" to "8"),
            record("C0:00:00:00:00:05"))
        assertEquals(sensorRecord("C0:00:00:00:00:06", "cdt" to "3", "vo1" to "4.5", "tow" to "6", "cor" to "7", "coc" to "8", "coa" to "9",
            "cnt" to "10", "err" to "11"), record("C0:00:00:00:00:06"))
        assertEquals(sensorRecord("C0:00:00:00:00:07", *levelSensor), record("C0:00:00:00:00:07"))
    }

    @Test
    fun newPasswordAndFuelTableReachTheServer() {
        AnalyticsDataService.sendSensorNewPassword("C0:00:00:00:00:05", "12345678")
        AnalyticsDataService.sendFuelTableData("C0:00:00:00:00:03",
            listOf(FuelTableRowData(0, 10, true), FuelTableRowData(50, 400, false)), "бак 1")

        // Password and fuel table records carry only ver and mac besides their own keys, with none
        // of the battery, firmware, app or location fields.
        assertEquals(mapOf("ver" to "1", "mac" to "C00000000005", "pos" to "12345678"), record("C0:00:00:00:00:05"))
        // lov joins the second value of each row and lol the first, in row order. The boolean of
        // each row is not sent, and the name passes unchanged into com, non-Latin letters
        // included.
        assertEquals(mapOf("ver" to "1", "mac" to "C00000000003", "lov" to "10,400", "lol" to "0,50", "com" to "бак 1"),
            record("C0:00:00:00:00:03"))
    }

    @Test
    fun theLocationFixLandsInTheNextRecord() {
        val context = ApplicationProvider.getApplicationContext<Context>()
        shadowOf(context.getSystemService(LocationManager::class.java))
            .simulateLocation(Location(LocationManager.GPS_PROVIDER).apply { latitude = 55.75; longitude = 37.62 })

        UserLocationService.requestUserLocation(context)
        // Idling the main looper delivers the simulated fix to the listener registered by
        // requestUserLocation. Without it, the record would still carry the earlier location.
        shadowOf(Looper.getMainLooper()).idle()
        AnalyticsDataService.sendSensorBgsData(StatisticBgsData("C0:00:00:00:00:02", 3.1, 1.2, 3, 4, 5, 6, 7, 8))

        assertEquals("55.75,37.62", record("C0:00:00:00:00:02")["lal"])
    }
}
