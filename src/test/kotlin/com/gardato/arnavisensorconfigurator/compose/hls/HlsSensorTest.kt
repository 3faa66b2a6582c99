/*
 * Opens HlsSensorNavigationView on a sensor put in range by StandInSensors and checks its screens,
 * the bytes written to the sensor, the statistics records and how the fuel table is stored and
 * shared. open sets the sensor's hardware revision, loads local settings, builds an
 * HlsSharedViewModel itself and waits for settings and info. disconnect then cancels that view
 * model's scope and drops its connection, since no ViewModelStore owns it. Several tests unlock
 * the sensor through authorise, which calls auth directly and skips the dialog. await polls with
 * waitForIdle and a short sleep and reports the UI state when it runs out.
 */
package com.gardato.arnavisensorconfigurator.compose.hls

import android.app.Activity
import android.bluetooth.BluetoothManager
import android.content.ClipboardManager
import android.content.Intent
import android.net.Uri
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeDown
import androidx.core.content.FileProvider
import androidx.lifecycle.viewModelScope
import com.gardato.arnavisensorconfigurator.compose.hls.navigation.HlsSensorNavigationView
import com.gardato.arnavisensorconfigurator.service.LocalStorageService
import com.gardato.arnavisensorconfigurator.service.SensorsCharacteristicsUuidService as Uuids
import com.gardato.arnavisensorconfigurator.sharedModel.HlsSharedViewModel
import com.gardato.arnavisensorconfigurator.standin.StandInProfile
import com.gardato.arnavisensorconfigurator.standin.StandInSensor
import com.gardato.arnavisensorconfigurator.standin.StandInSensors
import com.gardato.arnavisensorconfigurator.standin.StatisticsServer
import com.gardato.arnavisensorconfigurator.standin.hlsStandIn
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.update
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

// The HLS jobs through HlsSensorNavigationView and HlsSharedViewModel against the HLS stand-in sensor.
@RunWith(RobolectricTestRunner::class)
class HlsSensorTest {

    @get:Rule
    val compose = createAndroidComposeRule<ComponentActivity>()

    /**
     * One server per test instance, closed in disconnect once any record of the connection has
     * been taken.
     */
    private val server = StatisticsServer.start()
    private lateinit var sensor: StandInSensor
    private lateinit var viewModel: HlsSharedViewModel

    /**
     * hardware is written as text to the hardware-revision characteristic before the view model
     * exists; eachCommand passes 6 to get the calibration button that the default 2 leaves out.
     */
    private fun open(hardware: String = "2", profile: StandInProfile = hlsStandIn) {
        // FileProvider keeps its roots per authority for the process; each test has its own cacheDir.
        FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }
            .let { (it.get(null) as MutableMap<*, *>).clear() }
        sensor = StandInSensors.putInRange(profile).single()
        sensor.update(Uuids.SENSOR_HARDWARE_REVISION, hardware.toByteArray())
        LocalStorageService.loadSettings(compose.activity)
        // Built directly with the activity's application, so the activity does not own it and
        // disconnect has to end its scope and connection.
        viewModel = HlsSharedViewModel(compose.activity.application)
        val device = compose.activity.getSystemService(BluetoothManager::class.java)!!.adapter.getRemoteDevice(sensor.address)
        compose.setContent { HlsSensorNavigationView(viewModel, device) }
        // Both flags must be true, not just non-null, before a test goes on.
        await { viewModel.sharedUiState.value.isSettingsReceived == true && viewModel.sharedUiState.value.isInfoReceived == true }
    }

    @After
    fun disconnect() {
        // As onCleared, and the read loops end with the connection gone.
        if (::viewModel.isInitialized) {
            // the statistics record of this connection lands here, not in the next test's server
            if (viewModel.isAnalyticsDataSent) server.records(sensor.address, count = 1)
            viewModel.viewModelScope.cancel()
            viewModel.bleDeviceConnection?.disconnect()
            viewModel.bleDeviceConnection = null
        }
        server.close()
    }

    @Test
    fun theMainScreenShowsTheStandInValuesAndCopiesTheMac() {
        open()
        // Signal is awaited separately; open only waited for settings and info.
        await { viewModel.sharedUiState.value.sensorSigValue == -60 }
        compose.onNodeWithText("ПОДКЛЮЧЕНО").assertExists()
        compose.onNodeWithText("1500").assertExists()
        compose.onNodeWithText("36 %").assertExists()
        // the percent counts from the minimum level: 2048 in 1024..4095 is a third
        viewModel._sharedUiState.update { it.copy(minLevelValue = 1024) }
        assertEquals(33, viewModel.calcFuelPercent(2048))
        compose.onNodeWithText("21 °C").assertExists()
        compose.onNodeWithText("3.60 В").assertExists()
        compose.onNodeWithText("-60 дБм").assertExists()

        // The MAC line itself is clickable and copies the address without colons; the clip is read
        // with ?. so a missing clip fails as an inequality.
        compose.onNodeWithText("MAC C0:00:00:00:00:07").performClick()
        val clipboard = compose.activity.getSystemService(ClipboardManager::class.java)!!
        assertEquals("C00000000007", clipboard.primaryClip?.getItemAt(0)?.text)
    }

    @Test
    fun aSensorWithoutSettingsV2IsReadToItsInfo() {
        // open waits for the info, which is read after settings V2's place in the list
        open(profile = with(hlsStandIn) { StandInProfile(name, address, service, advertisement, data, info, password, settings, command, batteryLevel = batteryLevel) })
        // Compared with false, so a null, undecided state would fail.
        assertEquals(false, viewModel.sharedUiState.value.isSettingsV2Supported)
    }

    @Test
    fun oneStatisticsRecordReachesTheServer() {
        open()
        // Only the listed keys are compared, so other keys in the record do not affect the result.
        val record = server.records(sensor.address, count = 1).single()
        assertEquals(
            mapOf("bat" to "3.6", "fws" to "1.5", "cdt" to "1", "vo1" to "1500", "vo2" to "21.0", "tow" to "950400",
                "cor" to "6", "coc" to "150", "coa" to "22", "cnt" to "18000", "err" to "0",
                "cof" to "40000", "coe" to "10000", "vof" to "2", "cop" to "10"),
            record.filterKeys { it in setOf("bat", "fws", "cdt", "vo1", "vo2", "tow", "cor", "coc", "coa", "cnt", "err", "cof", "coe", "vof", "cop") }
        )
        // The data keeps coming every 2 s; the record stays the only one.
        assertEquals(1, server.records(sensor.address, count = 2, timeoutMillis = 5_000).size)
    }

    @Test
    fun aWrongPasswordIsRefusedAndTheRightOneUnlocksTheSettings() {
        open()
        compose.mainClock.autoAdvance = false
        compose.onNodeWithText("Сервисное меню").performClick()
        compose.mainClock.advanceTimeBy(2_500)
        // The banner stays 3 s; after it the lock in the top bar leads to the password.
        compose.onNodeWithText("Авторизация").performClick()
        // With auto-advance off nothing moves by itself, so one frame is let pass for the dialog
        // to compose before its field is looked for.
        compose.mainClock.advanceTimeByFrame()
        // The password field is found by the text it shows and gets a wrong password.
        compose.onNodeWithText("00000000").performTextReplacement("11111111")
        compose.onNodeWithText("DISCONNECT").performClick()
        // Another second lets the dialog close; auto-advance is then restored for the waits below.
        compose.mainClock.advanceTimeBy(1_000)
        compose.mainClock.autoAdvance = true
        compose.onNodeWithText("Авторизация").assertDoesNotExist()
        await { ShadowToast.getTextOfLatestToast() == "Неверный пароль" }

        // The lock is taken as the clickable node with non-zero height that sits highest on
        // screen; minBy throws if no such node is found.
        val lock = compose.onAllNodes(hasClickAction()).fetchSemanticsNodes()
            .filter { it.boundsInRoot.height > 0 }.minBy { it.boundsInRoot.top }.id
        compose.onNode(SemanticsMatcher("lock") { it.id == lock }).performClick()
        // The dialog is confirmed without typing, and the toast shows this time the password was
        // accepted.
        compose.onNodeWithText("DISCONNECT").performClick()
        await { ShadowToast.getTextOfLatestToast() == "Успешная авторизация" }

        compose.onNodeWithText("Настройки").performClick()
        compose.onNodeWithText("СОХРАНИТЬ").assertIsEnabled()
    }

    @Test
    fun savedSettingsAreReadBackFromTheStandIn() {
        open()
        compose.onNodeWithText("Настройки").performClick()
        // Save is disabled until authorization.
        compose.onNodeWithText("СОХРАНИТЬ").assertIsNotEnabled()
        // Calibrating without fuel needs hardware 6 or later.
        compose.onNodeWithText("ОТКАЛИБРОВАТЬ БЕЗ ТОПЛИВА").assertDoesNotExist()
        authorise()

        // isEnabled narrows the match to an enabled editable field showing 1; 300 is typed, above
        // its limit.
        compose.onNode(hasText("1") and hasSetTextAction() and isEnabled()).performScrollTo().performTextReplacement("300")
        // 2000000 is typed into the field showing 40000, above its limit.
        compose.onNodeWithText("40000").performScrollTo().performTextReplacement("2000000")
        // Each pair opens a selector by its current text and picks a new entry.
        compose.onNodeWithText("Пассивный").performScrollTo().performClick()
        compose.onNodeWithText("Активный").performClick()
        compose.onNodeWithText("Частотный").performScrollTo().performClick()
        compose.onNodeWithText("Контроль размыкания").performClick()
        // "Закрытый" is taken only through its warning.
        compose.onNodeWithText("Открытый").performScrollTo().performClick()
        compose.onNodeWithText("Закрытый").performClick()
        compose.onNodeWithText("Да").performClick()
        compose.onNodeWithText("СОХРАНИТЬ").performScrollTo().performClick()
        compose.onNodeWithText("Да").performClick()

        await { ShadowToast.getTextOfLatestToast() == "Настройки сохранены" }
        // Typed values are clamped when their field loses focus: 255 at most, 1000000 at most.
        await { viewModel.sharedUiState.value.netAddressValue == 255 }
        // Read little-endian; the int at byte 5 is the counter, already clamped to 1_000_000.
        val settings = ByteBuffer.wrap(sensor.value(Uuids.HLS_SETTINGS)!!).order(ByteOrder.LITTLE_ENDIAN)
        assertEquals(1_000_000, settings.getInt(5))
        // Bytes are masked to unsigned since 255 reads as -1 signed; byte 23's 255 matches
        // netAddressValue.
        assertEquals(listOf(0, 255, 1, 2), listOf(13, 23, 24, 25).map { settings.get(it).toInt() and 0xFF })
        with(viewModel.sharedUiState.value) {
            // The view model's state after the save agrees, with the same 0, 1, 2 as bytes 13, 24
            // and 25.
            assertEquals(listOf(1_000_000, 0, 1, 2), listOf(maxCounterValue, protocolValue, rs485ModeValue, freqModeValue))
        }
        // The field shows the clamped 255.
        compose.onNodeWithText("255").assertExists()
    }

    @Test
    fun eachCommandReachesTheStandIn() {
        open(hardware = "6")
        authorise()
        compose.onNodeWithText("Настройки").performClick()
        // The two Установить buttons are told apart by index; after each confirmation the next
        // step waits for the command count to grow by one, so the four commands arrive in a known
        // order.
        compose.onAllNodesWithText("Установить")[0].performScrollTo().performClick()
        compose.onNodeWithText("Да").performClick()
        await { sensor.commands.size == 1 }
        compose.onAllNodesWithText("Установить")[1].performScrollTo().performClick()
        compose.onNodeWithText("Да").performClick()
        await { sensor.commands.size == 2 }
        compose.onNodeWithText("ОТКАЛИБРОВАТЬ БЕЗ ТОПЛИВА").performScrollTo().performClick()
        compose.onNodeWithText("Да").performClick()
        await { sensor.commands.size == 3 }
        compose.onNodeWithText("Сервисное меню").performClick()
        compose.onNodeWithText("Перезагрузка").performScrollTo().performClick()
        compose.onNodeWithText("Да").performClick()
        await { sensor.commands.size == 4 }

        // single() fails on any command longer than one byte; the bytes follow the order of the
        // presses.
        assertEquals(listOf(5, 6, 16, 1), sensor.commands.map { it.single().toInt() })
    }

    @Test
    fun theServiceScreenRefreshesTheInfoAndChangesThePassword() {
        open()
        authorise()
        compose.onNodeWithText("Сервисное меню").performClick()
        // Byte 0 of the info is changed on the sensor only; the 800 px swipe down from the title's
        // centre pulls the screen to refresh, and the re-read brings restartsCount to 7.
        sensor.update(Uuids.HLS_INFO, sensor.value(Uuids.HLS_INFO)!!.also { it[0] = 7 })
        compose.onNodeWithText("ПАРАМЕТРЫ УСТРОЙСТВА").performTouchInput { swipeDown(startY = centerY, endY = centerY + 800f) }
        await { viewModel.sharedUiState.value.restartsCount == 7 }

        compose.onNodeWithText("Смена пароля").performScrollTo().performClick()
        // The field is found by its label text both times, before Далее and before Сохранить.
        compose.onNodeWithText("Пароль").performTextReplacement("12345678")
        compose.onNodeWithText("Далее").performClick()
        compose.onNodeWithText("Пароль").performTextReplacement("12345678")
        compose.onNodeWithText("Сохранить").performClick()

        await { ShadowToast.getTextOfLatestToast() == "Настройки сохранены" }
        // The new password is in bytes 14..21 of the settings.
        assertEquals("12345678", String(sensor.value(Uuids.HLS_SETTINGS)!!.copyOfRange(14, 22)))
        // Two records are taken for this connection, and one of them carries the new password
        // under pos.
        assertTrue(server.records(sensor.address, count = 2).any { it["pos"] == "12345678" })
    }

    @Test
    fun aFirmwareUpdateOfASmallHexRunsToItsEnd() {
        open()
        authorise()
        // Put in cacheDir, which getUriForFile must find under one of the provider's roots; hence
        // the cache reset in open.
        val hex = File(compose.activity.cacheDir, "firmware.hex")
        // The address-extension record adds 0x10000 to the two data records after it, so the 16
        // bytes from 0x1000 and the 4 from 0x1020 are expected at 0x11000 and 0x11020.
        hex.writeText(":020000040001F9\n:10100000000102030405060708090A0B0C0D0E0F68\n:04102000DEADBEEF94\n:00000001FF\n")
        val uri = FileProvider.getUriForFile(compose.activity, "com.gardato.arnavisensorconfigurator.provider", hex)

        compose.onNodeWithText("Сервисное меню").performClick()
        compose.onNodeWithText("Прошивка").performScrollTo().performClick()
        // The screen asks for the image info twice on entry; a file is picked once both answers are taken.
        await {
            sensor.otaReads.get() == 2 && viewModel.sharedUiState.value.OTAChipType == "CH583" &&
                Uuids.OTA_CHARACTERISTIC.uuid !in viewModel.bleDeviceConnection!!.characteristicData.value
        }
        // Android 13 and later grant no storage permission: the picker opens at once.
        compose.onNodeWithText("Выбрать файл").performClick()
        val activity = shadowOf(compose.activity)
        val picker = activity.nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.action)
        // The picker's result is delivered by hand with the content Uri, and the screen then shows
        // the file's name.
        activity.receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(uri))
        compose.onNodeWithText("firmware.hex").assertExists()

        compose.onNodeWithText("Загрузить").performClick()
        compose.onNodeWithText("Да").performClick()

        // The whole transfer gets a 30 s timeout.
        await(30_000) { !viewModel.sharedUiState.value.isOTAFirmwareLoading }
        assertNull(viewModel.sharedUiState.value.OTAErrorMessage)
        await { sensor.isOtaEnded }
        assertArrayEquals(ByteArray(16) { it.toByte() }, sensor.flash(0x11000, 16))
        assertArrayEquals(byteArrayOf(0xDE.toByte(), 0xAD.toByte(), 0xBE.toByte(), 0xEF.toByte()), sensor.flash(0x11020, 4))
        // The screen shows the finished state once the load is done.
        compose.onNodeWithText("завершено").assertExists()
    }

    @Test
    fun theFuelTableIsBuiltKeptSavedSharedAndDrawn() {
        open()
        compose.onNodeWithText("Тарировочная таблица").performClick()
        // The step is clamped to 1..100 when its field loses focus.
        compose.onNodeWithText("10").performTextReplacement("250")
        compose.onNodeWithText("Добавить").performClick()
        assertEquals(100, viewModel.tableUiState.value.step)
        compose.onNodeWithText("Добавить").performClick()
        compose.onNodeWithText("Добавить").performClick()
        // Three adds and one delete leave two rows; the comment is typed, and the next add makes
        // three.
        compose.onNodeWithText("Удалить").performClick()
        compose.onNodeWithText("Комментарий").performTextReplacement("бак 2")
        compose.onNodeWithText("Добавить").performClick()
        // Rows step 100 litres apart from 0, each at the sensor's current level of 1500.
        assertEquals(listOf(0 to 1500, 100 to 1500, 200 to 1500), viewModel.tableUiState.value.rows.map { it.litres to it.level })

        // Kept in local storage: a fresh view model loads the same table.
        val reloaded = HlsSharedViewModel(compose.activity.application)
        reloaded.loadTableDataFromLocalStorage()
        // stepRaw is copied from the original, so only the rest of the table state has to match
        // what storage gave back.
        assertEquals(viewModel.tableUiState.value, reloaded.tableUiState.value.copy(stepRaw = viewModel.tableUiState.value.stepRaw))

        compose.onNodeWithText("Сохранить").performClick()
        // The toast is read at once, without a wait.
        assertEquals("Таблица сохранена в папке Downloads", ShadowToast.getTextOfLatestToast())

        compose.onNodeWithText("Поделиться").performClick()
        // The share goes through a chooser whose EXTRA_INTENT carries the send intent, with the
        // file Uri in EXTRA_STREAM; the text is read back through the content resolver.
        val chooser = shadowOf(compose.activity).nextStartedActivity
        val share = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        val stream = share.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)!!
        val text = compose.activity.contentResolver.openInputStream(stream)!!.bufferedReader().readText()
        // The file holds the comment line, a blank line, a header, then one tab-separated row per
        // point with level before litres; the whole text is the failure message.
        assertTrue(text, text.contains("Комментарий: бак 2\n\nУровень\tЛитры\n1500\t0\n1500\t100\n1500\t200\n"))

        // The chart is opened and closed again by its button.
        compose.onNodeWithText("График").performClick()
        compose.onNodeWithText("Закрыть").performClick()

        compose.onNodeWithText("Очистить").performClick()
        assertEquals(emptyList<Any>(), viewModel.tableUiState.value.rows)
    }

    /**
     * Authorizes through the view model, without the dialog, and waits until the password is
     * confirmed.
     */
    private fun authorise() {
        viewModel.auth("00000000")
        await { viewModel.sharedUiState.value.isPasswordConfirmed == true }
    }

    // The view model's collectors run on the main looper, which waitForIdle lets run.
    private fun await(timeoutMillis: Long = 10_000, condition: () -> Boolean) {
        // The deadline is wall-clock time, measured from the first check.
        val end = System.currentTimeMillis() + timeoutMillis
        while (!condition()) {
            // check throws IllegalStateException with the current UI state in its message; it
            // reads viewModel, so a timeout before open has set it fails with a lateinit error
            // instead.
            check(System.currentTimeMillis() < end) { "timed out: ${viewModel.sharedUiState.value}" }
            compose.waitForIdle()
            // The 10 ms sleep between polls gives the sensor's own thread time to answer.
            Thread.sleep(10)
        }
    }
}
