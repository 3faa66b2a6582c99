/*
 * Runs the BMS screens against one sensor from StandInSensors. There is no @Before: each test
 * calls open, which imports the sensor table from the assets. open then puts the sensor in range,
 * lets an optional lambda edit its settings bytes and renders BmsSensorNavigationView. The view
 * model comes from the composition's viewModel() and is caught into the field during the first
 * composition. Waits go through compose.waitUntil, idling the main looper on each poll; text,
 * toast and settings-read waits build on it. Tests that check statistics start their own
 * StatisticsServer and close it in finally.
 */
package com.gardato.arnavisensorconfigurator.compose.bms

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
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasParent
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeDown
import androidx.lifecycle.viewmodel.compose.viewModel
import com.gardato.arnavisensorconfigurator.compose.bms.navigation.BmsSensorNavigationView
import com.gardato.arnavisensorconfigurator.data.BleDeviceData
import com.gardato.arnavisensorconfigurator.service.SensorsCharacteristicsUuidService as Uuids
import com.gardato.arnavisensorconfigurator.service.SensorsDb
import com.gardato.arnavisensorconfigurator.sharedModel.BmsSharedViewModel
import com.gardato.arnavisensorconfigurator.standin.StandInSensor
import com.gardato.arnavisensorconfigurator.standin.StandInSensors
import com.gardato.arnavisensorconfigurator.standin.StatisticsServer
import com.gardato.arnavisensorconfigurator.standin.bmsStandIn
import com.gardato.arnavisensorconfigurator.standin.put
import com.gardato.arnavisensorconfigurator.standin.sensorBytes
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The BMS screens, reached through BmsSensorNavigationView, against the BMS stand-in sensor. */
@RunWith(RobolectricTestRunner::class)
class BmsSensorTest {

    @get:Rule
    val compose = createAndroidComposeRule<ComponentActivity>()

    /**
     * Both set by open; a test reads them only after calling it.
     */
    private lateinit var sensor: StandInSensor
    private lateinit var viewModel: BmsSharedViewModel

    /** Imports the device table, puts the stand-in in range with its settings [changed] and connects to it. */
    private fun open(changed: ByteBuffer.() -> Unit = {}) {
        val activity = compose.activity
        // Blocks until the table is loaded on the IO dispatcher, so it is in place before the
        // sensor is connected.
        runBlocking(Dispatchers.IO) { SensorsDb(activity, activity.assets).loadFiles {} }
        sensor = StandInSensors.putInRange(bmsStandIn).single()
        // The current settings are wrapped, edited in place by changed, and the array is stored
        // back before anything connects; open { put(8, 0) } sets byte 8 to zero.
        sensor.update(Uuids.BMS_SETTINGS, settings().apply(changed).array())
        val device = activity.getSystemService(BluetoothManager::class.java)!!.adapter.getRemoteDevice(sensor.address)
        compose.setContent {
            // viewModel is only set once setContent has composed; the waits that follow read it.
            BmsSensorNavigationView(viewModel<BmsSharedViewModel>().also { viewModel = it }, BleDeviceData(device, byteArrayOf()))
        }
        // Waits for data, settings and info, so tests start with all three on screen.
        await { with(viewModel.sharedUiState.value) { isDataReceived == true && isSettingsReceived == true && isInfoReceived == true } }
    }

    /**
     * Little-endian, so getShort(4) reads byte 4 as the low byte and byte 5 as the high one.
     */
    private fun settings(): ByteBuffer = ByteBuffer.wrap(sensor.value(Uuids.BMS_SETTINGS)!!).order(ByteOrder.LITTLE_ENDIAN)

    /** Waits, running what the sensor's answers posted to the main thread, until [condition] holds. */
    private fun await(condition: () -> Boolean) = compose.waitUntil(10_000) {
        // Each poll first runs what the sensor's answers posted to the main looper, then tests the
        // condition; waitUntil fails after 10 s.
        shadowOf(Looper.getMainLooper()).idle()
        condition()
    }

    /**
     * Fetching the nodes never asserts, so the poll waits for the text and passes however many
     * nodes match.
     */
    private fun awaitText(text: String) = await { compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    /**
     * showedToast looks at every toast shown, not only the latest, so a later toast cannot hide
     * the awaited one.
     */
    private fun awaitToast(text: String) = await { ShadowToast.showedToast(text) }

    /** Waits until the settings, dropped after a write, are read again. */
    private fun awaitSettingsRead() = await {
        // Both settings keys must be back in characteristicData before the read after a write
        // counts as done.
        viewModel.bleDeviceConnection!!.characteristicData.value.keys.containsAll(listOf(Uuids.BMS_SETTINGS.uuid, Uuids.BMS_SETTINGS_V2.uuid))
    }

    private fun authorise(password: String) {
        compose.onNodeWithText("Enter password").performTextReplacement(password)
        // The button with the text DISCONNECT is the one clicked after typing the password.
        compose.onNodeWithText("DISCONNECT").performClick()
    }

    private fun authoriseAndOpen(tab: String) {
        // auth is called directly, skipping the password dialog that authorise goes through.
        viewModel.auth("00000000")
        await { viewModel.sharedUiState.value.isPasswordConfirmed == true }
        compose.onNodeWithText(tab).performClick()
    }

    @Test
    fun mainScreenShowsTheCurrentDataCopiesTheMacAndCalibrates() {
        open()

        // Each text is awaited in turn, so values that arrive late do not fail the test.
        listOf("ПОДКЛЮЧЕНО", "000104", "1500", "300", "25.0 °C", "87%", "-60 dB").forEach { awaitText(it) }
        compose.onNodeWithContentDescription("Копировать MAC адрес").performClick()
        val clipboard = compose.activity.getSystemService(ClipboardManager::class.java)!!
        assertEquals("C00000000004", clipboard.primaryClip!!.getItemAt(0).text)

        compose.onNodeWithText("калибровать").performScrollTo().performClick()
        await { sensor.commands.isNotEmpty() }
        // Calibrating sends one command, the single byte 0x0F.
        assertArrayEquals(byteArrayOf(0x0F), sensor.commands.single())
    }

    @Test
    fun storeModeIsWarnedOfAndRefusesCalibration() {
        val warning = "Датчик находится в режиме склад. Измерительная часть выключена."
        // Zeroing byte 8 of the settings brings up the warning the test waits for.
        open { put(8, 0) }

        awaitText(warning)
        compose.onNodeWithText("Ок").performClick()
        compose.onNodeWithText(warning).assertDoesNotExist()
        // Dismissing the warning leaves the label on the main screen.
        compose.onNodeWithText("РЕЖИМ СКЛАД").assertExists()

        compose.onNodeWithText("калибровать").performScrollTo().performClick()
        // Calibrating shows the warning again and sends nothing.
        compose.onNodeWithText(warning).assertExists()
        assertTrue(sensor.commands.isEmpty())
    }

    @Test
    fun aWrongPasswordIsRefusedAndTheRightOneUnlocksTheSettings() {
        open()
        compose.onNodeWithText("Настройки").performClick()
        compose.onNodeWithText("Сохранить").assertIsNotEnabled()

        compose.onNodeWithText("Авторизация").performClick()
        authorise("11111111")
        awaitToast("Неверный пароль")
        compose.onNodeWithText("Сохранить").assertIsNotEnabled()

        // the lock icon in the top bar
        compose.onNode(hasClickAction() and hasParent(SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Button))).performClick()
        authorise("00000000")
        awaitToast("Успешная авторизация")
        compose.onNodeWithText("Сохранить").assertIsEnabled()
    }

    @Test
    fun aSavedSettingIsClampedWrittenAndReadBack() {
        open()
        authoriseAndOpen("Настройки")

        // data updates alone report no save result
        repeat(3) { sensor.update(Uuids.BMS_DATA, sensorBytes(6) { putShort(0, (1600 + it).toShort()) }) }
        // 1602 is the last of the three updates, so all three have been handled.
        await { viewModel.sharedUiState.value.rpmValue == 1602 }
        // Data updates leave isSettingsUpdated null and show no failure toast.
        assertNull(viewModel.sharedUiState.value.isSettingsUpdated)
        assertFalse(ShadowToast.showedToast("Не удалось сохранить настройки"))

        awaitText("3000")
        // Only the editable node showing 3000 is matched, not other text with the same value.
        compose.onNode(hasSetTextAction() and hasText("3000")).performScrollTo().performTextReplacement("70000")
        compose.onNodeWithText("Сохранить").performScrollTo().performClick()
        compose.onNodeWithText("Да").performClick()
        awaitToast("Настройки сохранены")

        // 70000 does not fit 16 bits and is stored as 65535; `and 0xFFFF` reads the short
        // unsigned, since 0xFFFF as a short is −1.
        assertEquals(65535, settings().getShort(4).toInt() and 0xFFFF)
        // Bytes 14..21 hold the password as text; the save writes the authorised one back with the
        // settings.
        assertEquals("00000000", String(sensor.value(Uuids.BMS_SETTINGS)!!.copyOfRange(14, 22)))
        // The clamped value is read back into rpmMaxValue.
        await { viewModel.sharedUiState.value.rpmMaxValue == 65535 }
    }

    @Test
    fun serviceScreenRefreshesRestartsAndChangesThePassword() {
        val server = StatisticsServer.start()
        try {
            open()
            authoriseAndOpen("Сервисное меню")

            // Byte 0 of the info becomes 77; it shows only after the swipe asks for the info
            // again.
            sensor.update(Uuids.BMS_INFO, sensor.value(Uuids.BMS_INFO)!!.also { it[0] = 77 })
            compose.onNode(hasScrollAction()).performTouchInput { swipeDown() }
            awaitText("77")

            compose.onNodeWithText("Смена пароля").performScrollTo().performClick()
            compose.onNodeWithText("Пароль").performTextReplacement("12345678")
            compose.onNodeWithText("Далее").performClick()
            compose.onNodeWithText("Пароль").performTextReplacement("12345678")
            compose.onNodeWithText("Сохранить").performClick()
            // The changed password lands in bytes 14..21 of the settings.
            await { String(sensor.value(Uuids.BMS_SETTINGS)!!.copyOfRange(14, 22)) == "12345678" }
            // Of the first two records, the one carrying "pos" holds the new password.
            assertEquals("12345678", server.records(sensor.address, count = 2).first { "pos" in it }["pos"])
            awaitToast("Настройки сохранены")

            // each later save keeps the new password, the second one too
            for (level in listOf(700, 800)) {
                // Cleared so the awaited toast comes from this save, not an earlier one.
                ShadowToast.reset()
                // Waits for the read after the last write, so this save starts from the values the
                // sensor now holds.
                awaitSettingsRead()
                viewModel.onRpmLevelValueChanged(level)
                viewModel.saveSettings()
                // The level is stored little-endian in the first two bytes of the settings.
                await { settings().getShort(0).toInt() == level }
                awaitToast("Настройки сохранены")
                // A save through saveSettings keeps the new password too.
                assertEquals("12345678", String(sensor.value(Uuids.BMS_SETTINGS)!!.copyOfRange(14, 22)))
            }

            compose.onNodeWithText("Перезагрузка").performScrollTo().performClick()
            compose.onNodeWithText("Да").performClick()
            await { sensor.commands.isNotEmpty() }
            // Restarting sends the single byte 0x01.
            assertArrayEquals(byteArrayOf(0x01), sensor.commands.single())
        } finally {
            server.close()
        }
    }

    @Test
    fun aFirmwareUpdateOfASmallHexRunsToItsEnd() {
        open()
        authoriseAndOpen("Сервисное меню")
        compose.onNodeWithText("Прошивка").performScrollTo().performClick()

        // Android 13+ opens the file picker without asking for READ_EXTERNAL_STORAGE
        compose.onNodeWithText("Выбрать файл").performClick()
        // The picker's intent is only checked; the file is handed to startOTALoading below.
        assertEquals(Intent.ACTION_GET_CONTENT, shadowOf(compose.activity).nextStartedActivityForResult.intent.action)

        awaitText("CH583")
        // The screen asks for the image info twice on entry; the update starts once both answers are taken.
        await { sensor.otaReads.get() == 2 && Uuids.OTA_CHARACTERISTIC.uuid !in viewModel.bleDeviceConnection!!.characteristicData.value }
        // One data record at offset 0x1000 and an end record, with no extended address record.
        val hex = File.createTempFile("bms", ".hex").apply { writeText(":10100000101112131415161718191A1B1C1D1E1F68\n:00000001FF\n") }
        // startOTALoading is called directly with a file uri instead of going through the picker
        // result.
        viewModel.startOTALoading(compose.activity, Uri.fromFile(hex))

        await { !viewModel.sharedUiState.value.isOTAFirmwareLoading }
        assertNull(viewModel.sharedUiState.value.OTAErrorMessage)
        await { sensor.isOtaEnded }
        // With no extended address, the sixteen bytes 0x10..0x1F land at 0x1000.
        assertArrayEquals(ByteArray(16) { (0x10 + it).toByte() }, sensor.flash(0x1000, 16))
    }

    @Test
    fun oneStatisticsRecordReachesTheServer() {
        val server = StatisticsServer.start()
        try {
            open()
            val record = server.records(sensor.address, count = 1).single()
            // The six fields are compared as strings in the order of the keys.
            assertEquals(listOf("2", "1500", "604800", "10", "1", "1.5"), listOf("cdt", "vo1", "tow", "cop", "vof", "fws").map { record[it] })

            sensor.update(Uuids.BMS_DATA, sensorBytes(6) { putShort(0, 1700) })
            await { viewModel.sharedUiState.value.rpmValue == 1700 }
            // A later data update adds no record; the wait ends after one second with the single
            // earlier one.
            assertEquals(1, server.records(sensor.address, count = 2, timeoutMillis = 1_000).size)
        } finally {
            server.close()
        }
    }
}
