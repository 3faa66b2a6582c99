/*
 * Runs the BRS screens against one sensor from StandInSensors, building the fixtures in field
 * initialisers. JUnit makes a new instance per test, so each test gets its own server, sensor and
 * BrsSharedViewModel. The model comes from a ViewModelProvider on a ViewModelStore the test owns;
 * clearing that store in @After clears the model. connect renders BrsSensorNavigationView and
 * waits for info, settings and data. Tests act through the screens, where authorize fills the
 * password dialog, or call the model directly. hexFile builds Intel HEX images for the firmware
 * tests.
 */
package com.gardato.arnavisensorconfigurator.compose.brs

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
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasParent
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeDown
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.test.core.app.ApplicationProvider
import com.gardato.arnavisensorconfigurator.compose.brs.navigation.BrsSensorNavigationView
import com.gardato.arnavisensorconfigurator.service.SensorsCharacteristicsUuidService as Uuids
import com.gardato.arnavisensorconfigurator.sharedModel.BrsSharedViewModel
import com.gardato.arnavisensorconfigurator.standin.StandInSensors
import com.gardato.arnavisensorconfigurator.standin.StatisticsServer
import com.gardato.arnavisensorconfigurator.standin.brsStandIn
import com.gardato.arnavisensorconfigurator.standin.sensorBytes
import java.io.File
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class BrsSensorTest {

    @get:Rule
    val compose = createAndroidComposeRule<ComponentActivity>()

    private val app = ApplicationProvider.getApplicationContext<Application>()
    /**
     * Started as the instance is built, before the model exists, so each connection's record
     * reaches this test's server.
     */
    private val server = StatisticsServer.start()
    private val sensor = StandInSensors.putInRange(brsStandIn).single()
    private val store = ViewModelStore()
    /**
     * AndroidViewModelFactory builds the model with the application, in the store below, not in
     * the activity's store.
     */
    private val model = ViewModelProvider(store, ViewModelProvider.AndroidViewModelFactory(app))[BrsSharedViewModel::class.java]
    /**
     * A getter, so each read sees the state value at that moment.
     */
    private val state get() = model.sharedUiState.value

    @Before
    fun connect() {
        val device = app.getSystemService(BluetoothManager::class.java)!!.adapter.getRemoteDevice(sensor.address)
        compose.setContent { BrsSensorNavigationView(model, device) }
        // Tests start with info, settings and data all received.
        waitFor { state.isInfoReceived == true && state.isSettingsReceived == true && state.isDataReceived == true }
    }

    @After
    fun close() {
        // the statistics record of this connection lands here, not in the next test's server
        if (model.isAnalyticsDataSent) server.records(sensor.address, count = 1)
        // Clearing the store clears the model before the server closes.
        store.clear()
        server.close()
    }

    @Test
    fun mainScreenShowsTheSensorValuesAndCopiesTheMac() {
        // Setup did not wait for the signal, so it is awaited before the texts are checked.
        waitFor { state.sensorSigValue == -60 }
        for (text in listOf("Реле включено", "3.45 В", "-60 dB")) {
            compose.onNodeWithText(text).assertExists()
        }
        compose.onNodeWithText("C0:00:00:00:00:05").performClick()
        // The clipboard gets the shown MAC without colons.
        assertEquals("C00000000005", app.getSystemService(ClipboardManager::class.java)!!.primaryClip!!.getItemAt(0).text)
    }

    @Test
    fun aWrongPasswordIsRefusedAndTheRightOneUnlocksTheSettings() {
        compose.onNodeWithText("Настройки").performClick()
        authorize("11111111")
        waitFor { ShadowToast.getTextOfLatestToast() == "Неверный пароль" }
        compose.onNodeWithText("СОХРАНИТЬ").assertIsNotEnabled()

        authorize("00000000")
        // The popup status must be back to null as well as the toast shown before the buttons are
        // checked.
        waitFor { ShadowToast.getTextOfLatestToast() == "Успешная авторизация" && state.passwordConfirmedPopupStatus == null }
        compose.onNodeWithText("СОХРАНИТЬ").assertIsEnabled()
        compose.onNodeWithText("ПЕРЕКЛЮЧИТЬ РЕЛЕ").assertIsEnabled()
        // each result shows its one toast and no other
        compose.waitForIdle()
        // Exactly two toasts: one for the refusal, one for the success.
        assertEquals(2, ShadowToast.shownToastCount())
    }

    @Test
    fun theClosedProtocolIsSavedAfterItsWarningAndReadBackFromTheSensor() {
        compose.onNodeWithText("Настройки").performClick()
        authorize("00000000")
        compose.onNodeWithText("Открытый").performClick()
        compose.onNodeWithText("Закрытый").performClick()
        // Choosing the closed protocol first shows a warning that must be accepted.
        compose.onNode(hasText("Активировать", substring = true)).assertExists()
        compose.onNodeWithText("Да").performClick()
        compose.onNodeWithText("СОХРАНИТЬ").performClick()
        // Saving also asks for confirmation.
        compose.onNodeWithText("Да").performClick()

        waitFor { ShadowToast.getTextOfLatestToast() == "Настройки сохранены" && state.protocolValue == 0 }
        val settings = sensor.value(Uuids.BRS_SETTINGS)!!
        // Byte 13 of the settings holds the protocol, 0 for the closed one.
        assertEquals(0, settings[13].toInt())
        // The password in bytes 14..21 is kept.
        assertEquals("00000000", settings.copyOfRange(14, 22).decodeToString())
        assertFalse(ShadowToast.showedToast("Не удалось сохранить настройки"))
    }

    @Test
    fun aPasswordConfirmedWithoutAChangeStillLetsTheSettingsBeSaved() {
        model.auth("00000000")
        waitFor { state.isPasswordConfirmed == true }
        // Confirms the same password with no change; the save below must still go through.
        model.confirmLastPassword()
        model.onProtocolSelectedChanged(0)
        model.saveSettings()
        // The save is seen in byte 13 of the sensor's settings.
        waitFor { sensor.value(Uuids.BRS_SETTINGS)!![13].toInt() == 0 }
    }

    @Test
    fun theRelaySwitchesWithItsCommandBytes() {
        compose.onNodeWithText("Настройки").performClick()
        authorize("00000000")
        compose.onNodeWithText("ПЕРЕКЛЮЧИТЬ РЕЛЕ").performClick()
        compose.onNodeWithText("Да").performClick()
        waitFor { state.relayState == false && ShadowToast.getTextOfLatestToast() == "Команда отправлена" }
        // The first switch sends 0x07 and leaves relayState false.
        assertArrayEquals(byteArrayOf(0x07), sensor.commands.single())

        // A second switch through the model sends 0x08 and sets relayState true.
        model.switchRelay()
        waitFor { state.relayState == true }
        assertArrayEquals(byteArrayOf(0x08), sensor.commands.last())
    }

    @Test
    fun restartAndNewPasswordReachTheSensorAndInfoRefreshes() {
        compose.onNodeWithText("Сервисное меню").performClick()
        // The firmware value arrives last of the values checked, so waiting for it lets all the
        // texts be checked at once.
        waitFor { state.sensorFwValue == 1.5 }
        for (text in listOf("3", "95", "11", "03д 00ч 00м 00с", "1.5")) {
            compose.onNodeWithText(text).assertExists()
        }
        authorize("00000000")
        compose.onNodeWithText("Перезагрузка").performScrollTo().performClick()
        compose.onNodeWithText("Да").performClick()
        // any is used since other commands may be in the log; only the restart byte 0x01 is looked
        // for.
        waitFor { sensor.commands.any { it.contentEquals(byteArrayOf(0x01)) } }

        compose.onNodeWithText("Смена пароля").performScrollTo().performClick()
        typeInDialog("12345678")
        compose.onNodeWithText("Далее").performClick()
        typeInDialog("12345678")
        compose.onNodeWithText("Сохранить").performClick()
        // The new password lands in bytes 14..21 of the settings.
        waitFor { sensor.value(Uuids.BRS_SETTINGS)!!.copyOfRange(14, 22).decodeToString() == "12345678" }
        assertEquals("12345678", server.records(sensor.address, count = 2).first { it.containsKey("pos") }["pos"])

        // New info with 8 as the int at offset 0 shows only after the swipe refreshes it.
        sensor.update(Uuids.BRS_INFO, sensorBytes(16) { putInt(0, 8) })
        // The swipe starts at the header's centre and runs 1000 px down.
        compose.onNodeWithText("ПАРАМЕТРЫ УСТРОЙСТВА").performScrollTo().performTouchInput { swipeDown(startY = centerY, endY = centerY + 1000f) }
        waitFor { state.restartsCount == 8 }
        compose.onNodeWithText("8").assertExists()
    }

    @Test
    fun aFirmwareFileIsPickedWithoutStoragePermissionAndAnUpdateRunsToItsEnd() {
        openFirmware()
        compose.onNodeWithText("Выбрать файл").performClick()
        assertEquals(Intent.ACTION_GET_CONTENT, shadowOf(compose.activity).nextStartedActivityForResult.intent.action)

        val image = ByteArray(40) { (it * 3).toByte() }
        // Worked: extended address 0x0001 plus offset 0x1000 puts the data at 0x11000; the 40
        // bytes go out as records of 16, 16 and 8 at 0x1000, 0x1010 and 0x1020.
        model.startOTALoading(app, hexFile(0x0001, 0x1000, image))
        waitFor { !state.isOTAFirmwareLoading }
        assertNull(state.OTAErrorMessage)
        waitFor { sensor.isOtaEnded }
        assertArrayEquals(image, sensor.flash(0x11000, image.size))
    }

    @Test
    fun aFailedEraseStopsTheUpdateWithAnError() {
        openFirmware()
        // This image is expected to fail at the erase step, and the screen shows "Erase failed".
        model.startOTALoading(app, hexFile(0x0008, 0x0000, ByteArray(16)))
        waitFor { !state.isOTAFirmwareLoading }
        compose.onNodeWithText("Erase failed").assertExists()
    }

    @Test
    fun oneStatisticsRecordReachesTheServer() {
        val record = server.records(sensor.address, count = 1).single()
        assertEquals(
            mapOf("bat" to "3.44921875", "cdt" to "1", "vo1" to "1.0", "tow" to "259200", "cor" to "3", "coc" to "95", "coa" to "11", "fws" to "1.5"),
            record.filterKeys { it in setOf("bat", "cdt", "vo1", "tow", "cor", "coc", "coa", "fws") }
        )
        model.refreshInfoData()
        waitFor { state.isInfoReceived == true }
        // Refreshing the info adds no record; the wait ends after half a second with the single
        // earlier one.
        assertEquals(1, server.records(sensor.address, count = 2, timeoutMillis = 500).size)
    }

    private fun authorize(password: String) {
        val buttonParent = hasParent(SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Button))
        // Clicks the single clickable node under a Button-role parent, which opens the password
        // dialog.
        compose.onNode(hasClickAction() and buttonParent).performClick()
        typeInDialog(password)
        // the dialog's confirm button comes after its dismiss button
        compose.onAllNodes(SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Button) and hasAnyAncestor(isDialog())).onLast().performClick()
        // Waits for any answer, right or wrong, so both outcomes can be checked after it.
        waitFor { state.isPasswordConfirmed != null }
    }

    private fun typeInDialog(text: String) =
        compose.onNode(hasSetTextAction() and hasAnyAncestor(isDialog())).performTextReplacement(text)

    private fun openFirmware() {
        compose.onNodeWithText("Сервисное меню").performClick()
        authorize("00000000")
        compose.onNodeWithText("Прошивка").performScrollTo().performClick()
        // The screen asks for the image info twice on entry; a file is picked once both answers are taken.
        waitFor {
            // Waits until both info reads are answered and the expected chip type is known before
            // a file is chosen.
            sensor.otaReads.get() == 2 && state.OTAChipType == "CH583" &&
                Uuids.OTA_CHARACTERISTIC.uuid !in model.bleDeviceConnection!!.characteristicData.value
        }
    }

    /** An Intel HEX file: extended linear address, the data at offset, end of file. */
    private fun hexFile(segment: Int, offset: Int, data: ByteArray): Uri {
        fun line(address: Int, type: Int, bytes: ByteArray): String {
            // Each record is length, address high byte, address low byte, type, then the data.
            val record = byteArrayOf(bytes.size.toByte(), (address shr 8).toByte(), address.toByte(), type.toByte()) + bytes
            // The checksum is the low byte of the negated sum; signed bytes give the same low
            // byte, so the end record 00 00 00 01 sums to 1 and gets FF.
            val check = (-record.sum()) and 0xFF
            return ":" + (record + check.toByte()).joinToString("") { "%02X".format(it) } + "\n"
        }
        // A type-4 record carries the segment high byte first; type-0 records every 16 bytes, a
        // type-1 record ends the file.
        val text = line(0, 4, byteArrayOf((segment shr 8).toByte(), segment.toByte())) +
            data.toList().chunked(16).mapIndexed { i, chunk -> line(offset + 16 * i, 0, chunk.toByteArray()) }.joinToString("") +
            line(0, 1, byteArrayOf())
        // The temp file is removed when the JVM exits.
        return Uri.fromFile(File.createTempFile("firmware", ".hex").apply { writeText(text); deleteOnExit() })
    }

    /** Waits in real time: the stand-in answers on its own thread, the view model's collectors run on the main looper. */
    private fun waitFor(condition: () -> Boolean) = compose.waitUntil(10_000) { shadowOf(Looper.getMainLooper()).idle(); condition() }
}
