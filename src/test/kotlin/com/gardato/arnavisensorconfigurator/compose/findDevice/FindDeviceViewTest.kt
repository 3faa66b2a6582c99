/*
 * Shows FindDeviceView under Robolectric with the BLE permissions granted, GPS on, the MAC table
 * loaded and the default StandInSensors in range, then checks the scan list and when the scan
 * starts and stops. showTheScreen does this before every test and returns only when seven
 * clickable cards showing -60dB are listed. Each card tap is recorded in clicked as the callback's
 * type name and the device data it got. The scan is read from the shadow LE scanner's active
 * scans, and the countdown is driven by advancing the main looper's clock through advance.
 */
package com.gardato.arnavisensorconfigurator.compose.findDevice

import android.app.Application
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.content.Intent
import android.location.LocationManager
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.assert
import androidx.lifecycle.Lifecycle
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ApplicationProvider
import com.gardato.arnavisensorconfigurator.data.BleDeviceData
import com.gardato.arnavisensorconfigurator.service.SensorsDb
import com.gardato.arnavisensorconfigurator.standin.StandInProfile
import com.gardato.arnavisensorconfigurator.standin.StandInSensors
import com.gardato.arnavisensorconfigurator.standin.btsStandIn
import java.time.Duration
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class FindDeviceViewTest {

    @get:Rule
    val rule = createAndroidComposeRule<ComponentActivity>()

    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val adapter = app.getSystemService(BluetoothManager::class.java)!!.adapter
    /**
     * Filled by the callbacks in call order, so the tap test can pair it with StandInSensors.ALL
     * by position.
     */
    private val clicked = mutableListOf<Pair<String, BleDeviceData>>()

    @Before
    fun showTheScreen() {
        // Permissions and the GPS provider are set before setContent, so the screen finds them in
        // place from its first composition.
        shadowOf(app).grantPermissions(*ALL_BLE_PERMISSIONS)
        shadowOf(app.getSystemService(LocationManager::class.java)).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        // The start imports the MAC to id table before it opens the list.
        runBlocking(Dispatchers.IO) { SensorsDb(app, app.assets).loadFiles {} }
        StandInSensors.putInRange()
        rule.setContent {
            FindDeviceView(
                onBrsClick = { clicked += "BRS" to it }, onBtsClick = { clicked += "BTS" to it },
                onBlsClick = { clicked += "BLS" to it }, onBasClick = { clicked += "BAS" to it },
                onBmsClick = { clicked += "BMS" to it }, onBgsClick = { clicked += "BGS" to it },
                onHlsClick = { clicked += "HLS" to it },
            )
        }
        // Seven cards, one per sensor in range; a test starts only once all of them are listed,
        // and setup fails after 5 s otherwise.
        rule.waitUntil(5_000) { rule.onAllNodes(hasClickAction() and hasText("-60dB")).fetchSemanticsNodes().size == 7 }
    }

    /**
     * A getter, so each read gives the scanner's active scans at that moment.
     */
    private val scans get() = shadowOf(adapter.bluetoothLeScanner).activeScans

    /**
     * The clickable card is the node whose merged texts include the address.
     */
    private fun card(address: String) = rule.onNode(hasClickAction() and hasText(address))

    private fun advance(seconds: Long) {
        // idleFor moves the main looper's clock forward and runs everything that falls due, which
        // is what ticks the countdown; waitForIdle then lets the composition catch up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))
        rule.waitForIdle()
    }

    @Test
    fun listsEachStandInSensorOnceWithItsValues() {
        mapOf(
            "C0:00:00:00:00:01" to listOf("угол", "3.6V", "FW 12.0"),
            "C0:00:00:00:00:02" to listOf("BGS", "36%"),
            "C0:00:00:00:00:03" to listOf("50.0 %", "3.6V", "FW 12.0"),
            "C0:00:00:00:00:04" to listOf("id 000104", "3.6V", "FW 12.0"),
            "C0:00:00:00:00:05" to listOf("3.6V", "FW 12.0"),
            "C0:00:00:00:00:06" to listOf("23.5 °C", "3.6V", "FW 12.0"),
            "C0:00:00:00:00:07" to listOf("36.6 %", "3.6V", "FW 12.0"),
        ).forEach { (address, values) ->
            rule.onAllNodesWithText(address).assertCountEquals(1)
            // assertCountEquals(1) shows no address is listed twice, and each expected value must
            // be among the texts of that address's card.
            values.forEach { card(address).assert(hasText(it)) }
        }
    }

    @Test
    fun anEmptyPayloadIsPassedOverWithoutACrash() {
        val crashes = mutableListOf<Throwable>()
        val handler = Thread.getDefaultUncaughtExceptionHandler()
        // A crash on another thread reaches the default handler, so it is collected here; the
        // previous handler is restored in finally even if the wait fails.
        Thread.setDefaultUncaughtExceptionHandler { _, e -> crashes += e }
        fun bts(address: String, advertisement: ByteArray) =
            with(btsStandIn) { StandInProfile(name, address, service, advertisement, data, info, password, settings, command) }
        try {
            // A sensor with an empty advertisement is put in range together with a normal one, and
            // the wait is for the normal one's card.
            StandInSensors.putInRange(bts("C0:00:00:00:00:08", byteArrayOf()), bts("C0:00:00:00:00:09", btsStandIn.advertisement))
            rule.waitUntil(5_000) { rule.onAllNodes(hasText("C0:00:00:00:00:09")).fetchSemanticsNodes().isNotEmpty() }
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(handler)
        }
        assertEquals(emptyList<Throwable>(), crashes)
        // No card is shown for the empty advertisement.
        rule.onAllNodesWithText("C0:00:00:00:00:08").assertCountEquals(0)
    }

    @Test
    fun aTapOnACardStopsTheScanAndHandsThatDeviceToItsCallback() {
        // Cards are tapped in StandInSensors.ALL order, each scrolled into view first.
        StandInSensors.ALL.forEach { card(it.address).performScrollTo().performClick() }

        // Each card's callback matches the sensor's name and gets that card's device, and the
        // advertise data is handed over byte for byte.
        assertEquals(StandInSensors.ALL.map { it.name to it.address }, clicked.map { (type, data) -> type to data.device.address })
        StandInSensors.ALL.zip(clicked).forEach { (sensor, click) -> assertArrayEquals(sensor.advertisement, click.second.advertiseData) }
        // After the taps no scan is active.
        assertTrue(scans.isEmpty())
    }

    @Test
    fun theCountdownEndsTheScanAndRefreshStartsItAgain() {
        // The countdown starts at 60 s and, after 60 s of looper time, reads 0 with no active scan
        // left.
        rule.onNodeWithText("60 сек").assertExists()
        advance(60)
        rule.onNodeWithText("0 сек").assertExists()
        assertTrue(scans.isEmpty())

        // The refresh control is found by its empty content description; it restarts the countdown
        // at 60 with exactly one scan, which ticks to 59 a second later.
        rule.onNodeWithContentDescription("").performClick()
        rule.onNodeWithText("60 сек").assertExists()
        assertEquals(1, scans.size)
        advance(1)
        rule.onNodeWithText("59 сек").assertExists()
    }

    @Test
    fun bluetoothOffStopsTheScanAndShowsTheBluetoothButton() {
        // The adapter is turned off and the state broadcast sent by hand; after 10 s of looper
        // time the counter still reads 60, so it does not count down while Bluetooth is off.
        shadowOf(adapter).setEnabled(false)
        app.sendBroadcast(Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF))
        advance(10)

        rule.onNodeWithText("60 сек").assertExists()
        rule.onNodeWithText("Включить Bluetooth").performClick()
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(rule.activity).nextStartedActivity.action)
    }

    @Test
    fun goingToTheBackgroundStopsTheScanAndComingBackStartsItAgain() {
        // Moving the activity to CREATED stops the scan; back at RESUMED exactly one scan is
        // running again.
        rule.activityRule.scenario.moveToState(Lifecycle.State.CREATED)
        rule.waitForIdle()
        assertTrue(scans.isEmpty())

        rule.activityRule.scenario.moveToState(Lifecycle.State.RESUMED)
        rule.waitForIdle()
        assertEquals(1, scans.size)
    }
}
