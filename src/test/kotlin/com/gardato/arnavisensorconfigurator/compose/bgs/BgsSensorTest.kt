/*
 * Runs the BGS navigation view end to end against the sensor that StandInSensors puts in range and
 * a StatisticsServer started per test instance. It covers the main screen, the password lock,
 * saving settings, service commands, the password change, the auth hint, firmware updates from
 * generated Intel HEX files, and the single statistics record per connection. Every test starts
 * from @Before composing the view and waiting for the full first read. @After takes the statistics
 * record before the server closes. waitFor idles the main looper on each poll, because the
 * sensor's answers are posted there.
 */
package com.gardato.arnavisensorconfigurator.compose.bgs

import android.app.Application
import android.bluetooth.BluetoothManager
import android.content.ClipboardManager
import android.content.Intent
import android.net.Uri
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasParent
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeDown
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.test.core.app.ApplicationProvider
import com.gardato.arnavisensorconfigurator.compose.bgs.navigation.BgsSensorNavigationView
import com.gardato.arnavisensorconfigurator.service.SensorsCharacteristicsUuidService as Uuids
import com.gardato.arnavisensorconfigurator.sharedModel.BgsSharedViewModel
import com.gardato.arnavisensorconfigurator.standin.StandInSensors
import com.gardato.arnavisensorconfigurator.standin.StatisticsServer
import com.gardato.arnavisensorconfigurator.standin.bgsStandIn
import com.gardato.arnavisensorconfigurator.standin.sensorBytes
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.Locale
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class BgsSensorTest {

    @get:Rule
    val compose = createAndroidComposeRule<ComponentActivity>()

    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val server = StatisticsServer.start()
    private val sensor = StandInSensors.putInRange(bgsStandIn).single()
    private val store = ViewModelStore()
    private val model = ViewModelProvider(store, ViewModelProvider.AndroidViewModelFactory(app))[BgsSharedViewModel::class.java]
    /**
     * A getter, so every read inside waitFor sees the latest state.
     */
    private val state get() = model.sharedUiState.value

    @Before
    fun connect() {
        val device = app.getSystemService(BluetoothManager::class.java)!!.adapter.getRemoteDevice(sensor.address)
        // Composing the navigation view is what connects to the device; the test never calls
        // connect on the model.
        compose.setContent { BgsSensorNavigationView(model, device) }
        // The first read pass ends with the battery level and the settings V2 check.
        waitFor { state.isInfoReceived == true && state.isSettingsReceived == true && state.isDataReceived == true && state.isSettingsV2Supported }
    }

    @After
    fun close() {
        // the statistics record of this connection lands here, not in the next test's server
        if (model.isAnalyticsDataSent) server.records(sensor.address, count = 1)
        // Clearing the store ends the view model before the server closes.
        store.clear()
        server.close()
    }

    @Test
    fun mainScreenShowsTheSensorValuesAndCopiesTheMac() {
        waitFor { state.sensorSigValue == -60 && state.sensorBatPercentValue == 87 }
        // Coordinates are formatted with Locale.US to six places, so the expected text has a dot
        // whatever the default locale. 3.44921875 V shows rounded as 3.45 V.
        for (text in listOf("C0:00:00:00:00:02", "%.6f".format(Locale.US, 55.7558f), "%.6f".format(Locale.US, 37.6173f), "-60 dB", "87% 3.45 V")) {
            compose.onNodeWithText(text).assertExists()
        }
        // The copy control is the clickable sibling of the MAC label. The clipboard receives the
        // address without colons.
        compose.onNode(hasClickAction() and hasAnySibling(hasText("MAC АДРЕС:"))).performClick()
        assertEquals("C00000000002", app.getSystemService(ClipboardManager::class.java)!!.primaryClip!!.getItemAt(0).text)
    }

    @Test
    fun aWrongPasswordIsRefusedAndTheRightOneUnlocksTheSettings() {
        compose.onNodeWithText("Настройки").performClick()
        authorize("11111111", "Неверный пароль")
        // The latitude field stays disabled until the right password is given.
        compose.onNodeWithText("55.7500").assertIsNotEnabled()

        authorize("00000000")
        compose.onNodeWithText("55.7500").assertIsEnabled()
    }

    @Test
    fun savedSettingsAreWrittenAndReadBackFromTheSensor() {
        compose.onNodeWithText("Настройки").performClick()
        authorize("00000000")
        compose.onNodeWithText("Средняя").performClick()
        compose.onNodeWithText("Максимальная").performClick()
        // Latitude goes from 55.7500 to 55.6 with power set to Максимальная, then the save is
        // confirmed with Да.
        compose.onNode(hasSetTextAction() and hasText("55.7500")).performTextReplacement("55.6")
        compose.onNodeWithText("Сохранить настройки").performScrollTo().performClick()
        compose.onNodeWithText("Да").performClick()

        // The form shows 55.6000 only after the settings are read back, so waiting on it proves
        // the read-back and not only the write.
        waitFor { ShadowToast.getTextOfLatestToast() == "Настройки сохранены" && model.settingsUiState.value.latRawValue == "55.6000" }
        val settings = ByteBuffer.wrap(sensor.value(Uuids.BGS_SETTINGS)!!).order(ByteOrder.LITTLE_ENDIAN)
        // Latitude and longitude are little-endian floats at offsets 0 and 4; the edit leaves
        // 37.61 unchanged.
        assertEquals(55.6f, settings.getFloat(0), 0f)
        assertEquals(37.61f, settings.getFloat(4), 0f)
        // Byte 1 of the V2 value takes 2 from Максимальная.
        assertEquals(2, sensor.value(Uuids.BGS_SETTINGS_V2)!![1].toInt())
        // the protocol, which the form doesn't show, keeps the sensor's own
        assertEquals(1, sensor.value(Uuids.BGS_SETTINGS_V2)!![2].toInt())
        compose.onNodeWithText("Максимальная").assertExists()
    }

    @Test
    fun restartAndNewPasswordReachTheSensorAndInfoRefreshes() {
        compose.onNodeWithText("Сервисное меню").performClick()
        authorize("00000000")
        compose.onNodeWithText("Перезагрузка").performScrollTo().performClick()
        compose.onNodeWithText("Да").performClick()
        // a sent command drops the settings; the password change needs them read again
        waitFor { ShadowToast.getTextOfLatestToast() == "Команда отправлена" && state.isSettingsReceived == true }
        // The restart reaches the sensor as the single command byte 0x01.
        assertArrayEquals(byteArrayOf(0x01), sensor.commands.single())

        compose.onNodeWithText("Смена пароля").performScrollTo().performClick()
        // A four-character password shows the length error. Eight characters pass Далее, and the
        // same eight are entered again before Сохранить.
        typeInDialog("1234")
        compose.onNodeWithText("Далее").performClick()
        compose.onNodeWithText("Пароль должен быть 8 символов").assertExists()
        typeInDialog("12345678")
        compose.onNodeWithText("Далее").performClick()
        compose.onNodeWithText("Пароль должен быть 8 символов").assertDoesNotExist()
        typeInDialog("12345678")
        compose.onNodeWithText("Сохранить").performClick()
        // The new password is read back as text from bytes 16 to 23 of BGS_SETTINGS.
        waitFor { sensor.value(Uuids.BGS_SETTINGS)!!.copyOfRange(16, 24).decodeToString() == "12345678" }

        // Puts 8 into the int at offset 0 of the info value, which the refresh must surface as
        // restartsCount.
        sensor.update(Uuids.BGS_INFO, sensorBytes(23) { putInt(0, 8) })
        // the first swipe scrolls the commands back up, the second pulls to refresh
        repeat(2) { compose.onNode(hasScrollAction()).performTouchInput { swipeDown() } }
        waitFor { state.restartsCount == 8 }
    }

    @Test
    fun theServiceAuthHintHidesAfterItsDelay() {
        compose.onNodeWithText("Сервисное меню").performClick()
        // The hint shows on entry, and waitFor, bounded at 30 seconds, sees it leave the tree.
        compose.onNodeWithText("Необходима авторизация").assertExists()
        waitFor { compose.onAllNodes(hasText("Необходима авторизация")).fetchSemanticsNodes().isEmpty() }
    }

    @Test
    fun aFirmwareFileIsPickedWithoutStoragePermissionAndAnUpdateRunsToItsEnd() {
        openFirmware()
        compose.onNodeWithText("ВЫБРАТЬ").performClick()
        // The next started activity is the ACTION_GET_CONTENT picker; the file itself is then
        // handed to startOTALoading directly.
        assertEquals(Intent.ACTION_GET_CONTENT, shadowOf(compose.activity).nextStartedActivityForResult.intent.action)

        // Segment 0x0001 and offset 0x1000 give the absolute address 0x11000. That is where the 40
        // bytes are read back from the sensor's flash once isOtaEnded is set.
        val image = ByteArray(40) { (it * 3).toByte() }
        model.startOTALoading(app, hexFile(0x0001, 0x1000, image))
        waitFor { !state.isOTAFirmwareLoading }
        assertNull(state.OTAErrorMessage)
        waitFor { sensor.isOtaEnded }
        assertArrayEquals(image, sensor.flash(0x11000, image.size))
    }

    @Test
    fun anUpdateStartedBeforeTheImageInfoStops() {
        // Without openFirmware the image info has not been read, and the update is only expected
        // to stop loading.
        model.startOTALoading(app, hexFile(0x0001, 0x1000, ByteArray(16)))
        waitFor { !state.isOTAFirmwareLoading }
    }

    @Test
    fun aFailedEraseStopsTheUpdateWithAnError() {
        openFirmware()
        // Segment 0x0008 places the image at 0x80000; the run is expected to stop with Erase
        // failed shown on screen.
        model.startOTALoading(app, hexFile(0x0008, 0x0000, ByteArray(16)))
        waitFor { !state.isOTAFirmwareLoading }
        compose.onNodeWithText("Erase failed").assertExists()
    }

    @Test
    fun oneStatisticsRecordReachesTheServer() {
        val record = server.records(sensor.address, count = 1).single()
        assertEquals(mapOf("tow" to "432000", "cor" to "7", "coc" to "120", "coa" to "14", "cnt" to "3100", "err" to "0", "bat" to "3.44921875", "fws" to "1.5"),
            record.filterKeys { it in setOf("tow", "cor", "coc", "coa", "cnt", "err", "bat", "fws") })
        model.refreshInfoData()
        waitFor { state.isInfoReceived == true }
        // Two records within half a second still yield one, so refreshing sends nothing new.
        assertEquals(1, server.records(sensor.address, count = 2, timeoutMillis = 500).size)
    }

    /** Through the lock icon of the top bar and the password dialog, until the screen shows the answer. */
    private fun authorize(password: String, answer: String = "Успешная авторизация") {
        // The lock is the clickable node whose parent has the Button role, and DISCONNECT submits
        // the dialog. The wait also needs the popup status back at null, so the next step finds
        // the popup closed.
        val buttonParent = hasParent(SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Button))
        compose.onNode(hasClickAction() and buttonParent).performClick()
        typeInDialog(password)
        compose.onNodeWithText("DISCONNECT").performClick()
        waitFor { ShadowToast.getTextOfLatestToast() == answer && state.passwordConfirmedPopupStatus == null }
    }

    /**
     * Replaces the text of the one editable node inside a dialog.
     */
    private fun typeInDialog(text: String) =
        compose.onNode(hasSetTextAction() and hasAnyAncestor(isDialog())).performTextReplacement(text)

    private fun openFirmware() {
        compose.onNodeWithText("Сервисное меню").performClick()
        authorize("00000000")
        compose.onNodeWithText("Прошивка").performScrollTo().performClick()
        // The screen asks for the image info twice on entry; a file is picked once both answers are taken.
        waitFor {
            // The third condition reads the cached characteristic map of bleDeviceConnection,
            // which must exist by this point.
            sensor.otaReads.get() == 2 && state.OTAChipType == "CH583" &&
                Uuids.OTA_CHARACTERISTIC.uuid !in model.bleDeviceConnection!!.characteristicData.value
        }
    }

    /** An Intel HEX file: extended linear address, the data at offset, end of file. */
    private fun hexFile(segment: Int, offset: Int, data: ByteArray): Uri {
        // Builds one record: byte count, 16-bit address high then low, type, data, then a check
        // byte that makes all bytes sum to 0 modulo 256. For the end record, 00 00 00 01 sums to
        // 1, so the check is 0xFF and the line is :00000001FF. Signed bytes in sum() leave the low
        // eight bits unchanged.
        fun line(address: Int, type: Int, bytes: ByteArray): String {
            val record = byteArrayOf(bytes.size.toByte(), (address shr 8).toByte(), address.toByte(), type.toByte()) + bytes
            val check = (-record.sum()) and 0xFF
            return ":" + (record + check.toByte()).joinToString("") { "%02X".format(it) } + "\n"
        }
        // Type 4 sets the upper 16 address bits to segment. Data follows in 16-byte type-0
        // records, so 40 bytes at 0x1000 become records at 0x1000, 0x1010 and 0x1020, the last
        // holding 8 bytes.
        val text = line(0, 4, byteArrayOf((segment shr 8).toByte(), segment.toByte())) +
            data.toList().chunked(16).mapIndexed { i, chunk -> line(offset + 16 * i, 0, chunk.toByteArray()) }.joinToString("") +
            line(0, 1, byteArrayOf())
        // Written to a temp file that is removed at JVM exit and passed on as a file Uri.
        return Uri.fromFile(File.createTempFile("firmware", ".hex").apply { writeText(text); deleteOnExit() })
    }

    /** Runs what the sensor's answers posted to the main thread while waiting. */
    private fun waitFor(condition: () -> Boolean) =
        compose.waitUntil(30_000) { shadowOf(Looper.getMainLooper()).idle(); condition() }
}
