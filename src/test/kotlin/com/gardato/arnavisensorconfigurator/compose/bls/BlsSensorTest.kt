/*
 * Runs the BLS screens end to end under Robolectric. Before each test, setup starts a
 * StatisticsServer, puts one sensor from StandInSensors in range, builds a BlsSharedViewModel and
 * renders BlsSensorNavigationView for the remote device at that sensor's address. It then blocks
 * until info and battery have arrived, so every test starts on a connected, filled screen. Tests
 * act through the Compose tree or call the view model directly. They check the sensor's stored
 * values, its command log, its flash, or the server's records. Teardown drains this connection's
 * record, cancels the view model and only then closes the server.
 */
package com.gardato.arnavisensorconfigurator.compose.bls

import android.app.Activity
import android.bluetooth.BluetoothManager
import android.content.ClipboardManager
import android.content.ContentUris
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.core.content.FileProvider
import androidx.lifecycle.viewModelScope
import com.gardato.arnavisensorconfigurator.compose.bls.navigation.BlsSensorNavigationView
import com.gardato.arnavisensorconfigurator.service.LocalStorageService
import com.gardato.arnavisensorconfigurator.service.SensorsCharacteristicsUuidService as Uuids
import com.gardato.arnavisensorconfigurator.sharedModel.BlsSharedViewModel
import com.gardato.arnavisensorconfigurator.standin.StandInSensor
import com.gardato.arnavisensorconfigurator.standin.StandInSensors
import com.gardato.arnavisensorconfigurator.standin.StatisticsServer
import com.gardato.arnavisensorconfigurator.standin.blsStandIn
import java.io.ByteArrayOutputStream
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.update
import java.io.File
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

// The BLS jobs through BlsSensorNavigationView and BlsSharedViewModel against the BLS stand-in sensor.
@RunWith(RobolectricTestRunner::class)
class BlsSensorTest {

    @get:Rule
    val compose = createAndroidComposeRule<ComponentActivity>()

    /**
     * Assigned anew before each test; sensor.address is the key the server's records are looked up
     * by and the address the Bluetooth adapter turns into a device.
     */
    private lateinit var sensor: StandInSensor
    private lateinit var viewModel: BlsSharedViewModel
    private lateinit var server: StatisticsServer

    @Before
    fun showTheConnectedSensor() {
        // Started before anything connects, so the record sent for this connection has this test's
        // server to reach.
        server = StatisticsServer.start()
        // FileProvider keeps its roots per authority for the process; each test has its own cacheDir.
        FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }
            .let { (it.get(null) as MutableMap<*, *>).clear() }
        // single() fails the setup unless exactly one sensor comes back in range.
        sensor = StandInSensors.putInRange(blsStandIn).single()
        LocalStorageService.loadSettings(compose.activity)
        viewModel = BlsSharedViewModel(compose.activity.application)
        // The adapter's getRemoteDevice gives a BluetoothDevice for the sensor's address; the `!!`
        // fails at once if the activity has no BluetoothManager.
        val device = compose.activity.getSystemService(BluetoothManager::class.java)!!.adapter.getRemoteDevice(sensor.address)
        compose.setContent { BlsSensorNavigationView(viewModel, device) }
        // Both conditions are awaited, so no test sees the info without the battery; 87 is also
        // the percent the main-screen test expects in "3.45 В, 87 %".
        await { viewModel.sharedUiState.value.isInfoReceived == true && viewModel.sharedUiState.value.sensorBatPercentValue == 87 }
    }

    @After
    fun disconnect() {
        // the statistics record of this connection lands here, not in the next test's server
        if (viewModel.isAnalyticsDataSent) server.records(sensor.address, count = 1)
        // The view model is closed before the server, so nothing it still sends finds the server
        // gone mid-teardown.
        close(viewModel)
        server.close()
    }

    // As onCleared, and the read loops end with the connection gone.
    private fun close(model: BlsSharedViewModel) {
        model.viewModelScope.cancel()
        // The safe call lets a model that never connected be closed too.
        model.bleDeviceConnection?.disconnect()
        // Cleared so no later code reaches a connection that is already disconnected.
        model.bleDeviceConnection = null
    }

    @Test
    fun theMainScreenShowsTheStandInValuesAndCopiesTheMac() {
        // Setup waited only for info and battery, so the signal strength is awaited on its own
        // before the texts are checked.
        await { viewModel.sharedUiState.value.sensorSigValue == -60 }
        compose.onNodeWithText("2048").assertExists()
        compose.onNodeWithText("50 %").assertExists()
        compose.onNodeWithText("22 °C").assertExists()
        compose.onNodeWithText("3.45 В, 87 %").assertExists()
        compose.onNodeWithText("-60 дБм").assertExists()
        // the percent counts from the minimum level: 2048 in 1024..4095 is a third
        viewModel._sharedUiState.update { it.copy(minLevelValue = 1024) }
        // Worked: (2048 − 1024) / (4095 − 1024) = 1024 / 3071 ≈ 0.333, so 33.
        assertEquals(33, viewModel.calcFuelPercent(2048))

        compose.onNodeWithText("MAC C0:00:00:00:00:03").performClick()
        val clipboard = compose.activity.getSystemService(ClipboardManager::class.java)!!
        // The clipboard gets the twelve hex digits of the shown MAC with the colons taken out.
        assertEquals("C00000000003", clipboard.primaryClip?.getItemAt(0)?.text)
    }

    @Test
    fun oneStatisticsRecordPerConnectionReachesTheStatisticsReplacement() {
        // records waits for one record for this address; single() then fails if more than one
        // arrived.
        val record = server.records(sensor.address, count = 1).single()
        // vo1 and vo2 carry the 2048 level and the 22 °C temperature of the main screen, as
        // strings; cof and coe carry the 40000 and 10000 counters the settings screen reads.
        assertEquals("2048", record["vo1"])
        assertEquals("22.0", record["vo2"])
        assertEquals("40000", record["cof"])
        assertEquals("10000", record["coe"])
        assertEquals("1296000", record["tow"])
        assertEquals("1.5", record["fws"])
        // Later reads of the same connection send nothing more.
        assertEquals(1, server.records(sensor.address, count = 2, timeoutMillis = 3_000).size)
    }

    @Test
    fun aWrongPasswordIsRefusedAndTheRightOneUnlocksTheSettings() {
        // Opening the settings tab is what makes the view model fill settingsUiState.
        compose.onNodeWithText("Настройки").performClick()
        // The counters come in unswapped: "Полный" is the max counter, "Пустой" the min one.
        await { viewModel.settingsUiState.value.maxCounterRawValue == "40000" }
        assertEquals("10000", viewModel.settingsUiState.value.minCounterRawValue)
        // Saving stays disabled until a password is confirmed.
        compose.onNodeWithText("СОХРАНИТЬ").assertIsNotEnabled()

        // auth is called on the view model directly; its result arrives as a toast once the sensor
        // has answered.
        viewModel.auth("11111111")
        await { ShadowToast.getTextOfLatestToast() == "Неверный пароль" }
        compose.onNodeWithText("СОХРАНИТЬ").assertIsNotEnabled()

        viewModel.auth("00000000")
        await { ShadowToast.getTextOfLatestToast() == "Успешная авторизация" }
        // Lets the composition settle after the toast, so the popup status and the button state
        // reflect the confirmed password.
        compose.waitForIdle()
        assertEquals(null, viewModel.sharedUiState.value.passwordConfirmedPopupStatus)
        compose.onNodeWithText("СОХРАНИТЬ").assertIsEnabled()
    }

    @Test
    fun aSavedSettingIsReadBackFromTheStandIn() {
        authorise()
        compose.onNodeWithText("Настройки").performClick()
        // The field showing 40000 is the max counter field; the whole text is replaced by 50000.
        compose.onNodeWithText("40000").performTextReplacement("50000")
        compose.onNodeWithText("СОХРАНИТЬ").performScrollTo().performClick()
        // Saving asks for confirmation; the write happens only after "Да".
        compose.onNodeWithText("Да").performClick()

        // 50000 is 0xC350 and 40000 is 0x9C40, so a 0xC3 at index 6 of the settings value shows
        // the new counter was written.
        await { sensor.value(Uuids.BLS_SETTINGS)!![6] == 0xC3.toByte() }

        // A new connection reads the saved counter back from the sensor.
        val next = BlsSharedViewModel(compose.activity.application)
        // A second view model connects to the same device as the first while the first is still
        // connected.
        next.connect(viewModel.bleDeviceConnection!!.currentDevice)
        await { next.sharedUiState.value.isSettingsReceived == true }
        assertEquals(50000, next.sharedUiState.value.maxCounterValue)
        // The min counter reads back unchanged, so the save wrote the max counter only.
        assertEquals(10000, next.sharedUiState.value.minCounterValue)
        // The @After closes only viewModel, so this second model is closed here.
        close(next)
    }

    @Test
    fun eachCommandReachesTheStandIn() {
        authorise()
        compose.onNodeWithText("Настройки").performClick()
        // Each click is followed by a wait for the command count, so the log is in click order and
        // no command races the next one.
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

        // single() fails if any command is longer than one byte; the list order matches the four
        // clicks.
        assertEquals(listOf(5, 6, 16, 1), sensor.commands.map { it.single().toInt() })
    }

    @Test
    fun aFirmwareUpdateOfASmallHexRunsToItsEnd() {
        authorise()
        val image = ":020000040001F9\n:10100000000102030405060708090A0B0C0D0E0F68\n:04102000DEADBEEF94\n:00000001FF\n"
        // Written under this test's cacheDir, which is why setup clears FileProvider's cached
        // roots.
        val hex = File(compose.activity.cacheDir, "firmware.hex").apply { writeText(image) }
        // The authority must match the app's provider; getUriForFile throws for a file outside
        // that provider's configured paths.
        val uri = FileProvider.getUriForFile(compose.activity, "com.gardato.arnavisensorconfigurator.provider", hex)
        // Robolectric's resolver would otherwise have no content for this uri; here it returns the
        // same image text.
        shadowOf(compose.activity.contentResolver).registerInputStreamSupplier(uri) { image.byteInputStream() }

        compose.onNodeWithText("Сервисное меню").performClick()
        compose.onNodeWithText("Прошивка").performScrollTo().performClick()
        // The screen asks for the image info twice on entry; a file is picked once both answers are taken.
        await {
            // The OTA characteristic's value being gone from characteristicData shows the second
            // answer has been taken.
            sensor.otaReads.get() == 2 && viewModel.sharedUiState.value.OTAChipType == "CH583" &&
                Uuids.OTA_CHARACTERISTIC.uuid !in viewModel.bleDeviceConnection!!.characteristicData.value
        }
        // Android 13 and later grant no storage permission: the picker opens at once.
        compose.onNodeWithText("Выбор файла", substring = true).performClick()
        val activity = shadowOf(compose.activity)
        // The picker is never shown; its intent is taken from the shadow and answered with the
        // file's uri.
        val picker = activity.nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.action)
        activity.receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(uri))
        // The file name on screen comes from the picked uri, so this shows the result was handled.
        compose.onNodeWithText("firmware.hex").assertExists()

        compose.onNodeWithText("Загрузка прошивки на устройство").performClick()
        compose.onNodeWithText("Да").performClick()

        // Thirty seconds instead of ten, since the upload takes many writes.
        await(30_000) { !viewModel.sharedUiState.value.isOTAFirmwareLoading }
        // A null error after loading stops means the update ran without failure.
        assertNull(viewModel.sharedUiState.value.OTAErrorMessage)
        await { sensor.isOtaEnded }
        // The sensor's flash must hold the image's data at the addresses the assertions name.
        assertArrayEquals(ByteArray(16) { it.toByte() }, sensor.flash(0x11000, 16))
        assertArrayEquals(byteArrayOf(0xDE.toByte(), 0xAD.toByte(), 0xBE.toByte(), 0xEF.toByte()), sensor.flash(0x11020, 4))
    }

    @Test
    fun theFuelTableIsBuiltKeptSavedSharedAndDrawn() {
        compose.onNodeWithText("Тарировочная таблица").performClick()
        // The step is clamped to 1..100 when its field loses focus.
        compose.onNodeWithText("10").performTextReplacement("250")
        // Clicking "Добавить" moves focus off the step field, which clamps 250 to 100 before the
        // row is added.
        compose.onNodeWithText("Добавить").performScrollTo().performClick()
        assertEquals(100, viewModel.tableUiState.value.step)
        compose.onNodeWithText("Добавить").performScrollTo().performClick()
        compose.onNodeWithText("Добавить").performScrollTo().performClick()
        // After three rows at 0, 100 and 200 litres, the last is deleted; the next add puts 200
        // back, each at the current level 2048.
        compose.onNodeWithText("Удалить").performScrollTo().performClick()
        compose.onNodeWithText("Комментарий").performTextReplacement("бак 1")
        compose.onNodeWithText("Добавить").performScrollTo().performClick()
        assertEquals(listOf(0 to 2048, 100 to 2048, 200 to 2048), viewModel.tableUiState.value.rows.map { it.litres to it.level })

        // Kept in local storage: a fresh view model loads the same table.
        val reloaded = BlsSharedViewModel(compose.activity.application)
        // reloaded never connects; it only reads the table from local storage.
        reloaded.loadTableDataFromLocalStorage()
        assertEquals(viewModel.tableUiState.value.rows, reloaded.tableUiState.value.rows)
        assertEquals("бак 1", reloaded.tableUiState.value.comment)

        val resolver = shadowOf(compose.activity.contentResolver)
        val download = ByteArrayOutputStream()
        // Robolectric's media provider gives the first download row id 1; its stream is taken here.
        resolver.registerOutputStream(ContentUris.withAppendedId(MediaStore.Downloads.EXTERNAL_CONTENT_URI, 1), download)
        compose.onNodeWithText("Сохранить").performScrollTo().performClick()
        assertEquals("Таблица сохранена в папке Downloads", ShadowToast.getTextOfLatestToast())
        // The file name is the MAC without colons, an underscore, the comment and ".txt".
        assertEquals("C00000000003_бак 1.txt", resolver.insertStatements.single().contentValues.getAsString(MediaStore.Downloads.DISPLAY_NAME))
        // The text holds the comment line, a blank line, a header, then one level-tab-litres line
        // per row.
        assertTrue(download.toString(), download.toString().contains("Комментарий: бак 1\n\nУровень\tЛитры\n2048\t0\n2048\t100\n2048\t200\n"))

        compose.onNodeWithText("Поделиться").performScrollTo().performClick()
        val chooser = shadowOf(compose.activity).nextStartedActivity
        // Sharing starts a chooser; the share intent sits inside it as EXTRA_INTENT.
        val share = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        val stream = share.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)!!
        assertEquals("com.gardato.arnavisensorconfigurator.provider", stream.authority)
        // The shared uri's last path segment names a file in cacheDir whose text equals the saved
        // download.
        assertEquals(download.toString(), File(compose.activity.cacheDir, stream.lastPathSegment!!).readText())

        compose.onNodeWithText("График").performScrollTo().performClick()
        compose.onNodeWithText("Закрыть").performClick()

        // Both the save and the share hand the table to the statistics.
        assertEquals(listOf("0,100,200", "0,100,200"), server.records(sensor.address, count = 3).mapNotNull { it["lol"] })

        compose.onNodeWithText("Очистить").performScrollTo().performClick()
        // Clearing empties the rows.
        assertEquals(emptyList<Any>(), viewModel.tableUiState.value.rows)
    }

    private fun authorise() {
        viewModel.auth("00000000")
        // Waits for the sensor's answer, so later clicks find the password-guarded controls
        // enabled.
        await { viewModel.sharedUiState.value.isPasswordConfirmed == true }
    }

    // The stand-in answers on its own thread; the main looper is run until the condition holds.
    private fun await(timeoutMillis: Long = 10_000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMillis
        while (!condition()) {
            // Fails with "timed out" once the deadline passes; the condition is checked before
            // this, so one that already holds never fails.
            assertTrue("timed out", System.currentTimeMillis() < end)
            // Runs what the sensor's answers posted to the main thread, then lets Compose
            // recompose, then sleeps 10 ms so the sensor's thread can answer.
            shadowOf(Looper.getMainLooper()).idle()
            compose.waitForIdle()
            Thread.sleep(10)
        }
    }
}
