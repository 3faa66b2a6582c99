/*
 * Drives BtsSensorNavigationView end to end under Robolectric against a sensor put in range by
 * StandInSensors.putInRange, and checks both the screens and the bytes the sensor ends up holding.
 * Each test begins with connect, which shows the view, takes the activity's BtsSharedViewModel and
 * waits for the info read. Most settings and service tests then pass through authorize before they
 * change anything. A StatisticsServer is started per test instance and closed in stop, once any
 * record of the test's connection has been taken from it. Waits go through await, which idles the
 * main looper on every poll so the view model's collectors get to run.
 */
package com.gardato.arnavisensorconfigurator.compose.bts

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
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performImeAction
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeDown
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ApplicationProvider
import com.gardato.arnavisensorconfigurator.compose.bts.navigation.BtsSensorNavigationView
import com.gardato.arnavisensorconfigurator.enums.OTACommand
import com.gardato.arnavisensorconfigurator.service.SensorsCharacteristicsUuidService as Uuids
import com.gardato.arnavisensorconfigurator.sharedModel.BtsSharedViewModel
import com.gardato.arnavisensorconfigurator.standin.StandInProfile
import com.gardato.arnavisensorconfigurator.standin.StandInSensor
import com.gardato.arnavisensorconfigurator.standin.StandInSensors
import com.gardato.arnavisensorconfigurator.standin.StatisticsServer
import com.gardato.arnavisensorconfigurator.standin.btsStandIn
import com.gardato.arnavisensorconfigurator.standin.put
import com.gardato.arnavisensorconfigurator.standin.sensorBytes
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class BtsSensorNavigationViewTest {

    @get:Rule
    val rule = createAndroidComposeRule<ComponentActivity>()

    private val app = ApplicationProvider.getApplicationContext<Application>()
    /**
     * Started when the test instance is built, so each test method gets its own server, and stop
     * closes it.
     */
    private val server = StatisticsServer.start()
    private lateinit var sensor: StandInSensor
    private lateinit var vm: BtsSharedViewModel
    /**
     * Counts calls of the onBackClick lambda given to the view in connect; only the main-screen
     * test reads it.
     */
    private var backClicks = 0

    /**
     * Runs after every test, failed ones included; the ::vm.isInitialized check skips the record
     * wait when connect never got as far as the view model.
     */
    @After
    fun stop() {
        // the statistics record of this connection lands here, not in the next test's server
        if (::vm.isInitialized && vm.isAnalyticsDataSent) server.records(sensor.address, count = 1)
        server.close()
    }

    /** The navigation view connects on entry; its view model is the activity's, as in the app. */
    private fun connect(profile: StandInProfile = btsStandIn) {
        // single() fails the test at once unless exactly one sensor was put in range for the given
        // profile.
        sensor = StandInSensors.putInRange(profile).single()
        // The device is built from the sensor's MAC alone; the view then opens the connection to
        // it itself.
        val device = app.getSystemService(BluetoothManager::class.java)!!.adapter.getRemoteDevice(sensor.address)
        rule.setContent { BtsSensorNavigationView(device = device, onBackClick = { backClicks++ }) }
        // Taken from the activity's ViewModelProvider after setContent inside runOnIdle, so it is
        // the instance the view already created, not a new one.
        vm = rule.runOnIdle { ViewModelProvider(rule.activity)[BtsSharedViewModel::class.java] }
        // Every test starts only after the info characteristic has been read, so values from that
        // read are in the state before anything is asserted.
        await { vm.sharedUiState.value.isInfoReceived == true }
    }

    /** The sensor answers on its own thread; the view model's collectors run on the main looper. */
    private fun await(timeoutMillis: Long = 10_000, condition: () -> Boolean) = rule.waitUntil(timeoutMillis) {
        // Under Robolectric, posted main-looper work runs only when the looper is idled, so each
        // poll drains it before the condition is read; otherwise the collectors' updates would
        // never appear and the wait would run out after timeoutMillis.
        shadowOf(Looper.getMainLooper()).idle()
        condition()
    }

    /**
     * Only the latest toast is compared, so a toast with the same text left over from an earlier
     * step satisfies this at once; the restart test counts toasts where that matters.
     */
    private fun awaitToast(text: String) = await { ShadowToast.getTextOfLatestToast() == text }

    /**
     * Scrolls the node into view before the click, for items lower on a scrolling screen; tab
     * clicks without scrolling.
     */
    private fun click(text: String) = rule.onNodeWithText(text).performScrollTo().performClick()

    private fun tab(text: String) = rule.onNodeWithText(text).performClick()

    /** The lock of the settings screen (a clickable icon in the top bar's button) opens the dialog. */
    private fun authorize(password: String, toast: String) {
        // Takes a clickable node whose direct parent has the Button role; onNode fails if none or
        // more than one node matches.
        rule.onNode(hasClickAction() and hasParent(SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Button))).performClick()
        // hasAnyAncestor(isDialog()) limits the match to the dialog's field, not the editable
        // fields of the screen behind it.
        rule.onNode(hasSetTextAction() and hasAnyAncestor(isDialog())).performTextReplacement(password)
        // The outcome of the check is only visible as a toast, so the next step waits for the
        // expected text.
        rule.onNodeWithText("DISCONNECT").performClick()
        awaitToast(toast)
    }

    /**
     * Finds a field by its whole current text, so after a replacement the same field has to be
     * looked up by its new text.
     */
    private fun field(text: String) = rule.onNode(hasSetTextAction() and hasText(text))

    @Test
    fun theMainScreenShowsTheSensorsDataFollowsItAndCopiesItsMac() {
        connect()
        // Signal and battery are awaited on their own; connect only waited for the info.
        await { vm.sharedUiState.value.sensorSigValue == -60 && vm.sharedUiState.value.sensorBatPercentValue == 87 }
        // Each text must be on exactly one node, since onNodeWithText fails on none or several.
        listOf("23.5 °C", "подключен", "1234", "нет", "87% (3.45 V)", "-60 dB", "C0:00:00:00:00:06")
            .forEach { rule.onNodeWithText(it).assertExists() }

        rule.onNodeWithContentDescription("Копировать MAC адрес").performScrollTo().performClick()
        awaitToast("MAC адрес скопирован")
        // The clip holds the MAC with its colons removed; the toast alone does not show what was
        // copied.
        assertEquals("C00000000006", rule.activity.getSystemService(ClipboardManager::class.java)!!.primaryClip!!.getItemAt(0).text)

        // DATA is notified: -640 / 128 = -5 °C, the wire is off.
        sensor.update(Uuids.BTS_DATA, sensorBytes(3) { putShort(0, (-640).toShort()) })
        // The screen is checked only once the view model holds the new value, so the notification
        // has passed through the connection and the collector.
        await { vm.sharedUiState.value.termValue == -5.0 }
        rule.onNodeWithText("-5.0 °C").assertExists()
        rule.onNodeWithText("не подключен").assertExists()

        // The back press goes through the activity's OnBackPressedDispatcher, so the count of 1
        // shows the view's back handler calls onBackClick exactly once.
        rule.runOnUiThread { rule.activity.onBackPressedDispatcher.onBackPressed() }
        assertEquals(1, backClicks)
    }

    @Test
    fun aWrongPasswordIsRefusedAndTheSensorsOwnUnlocksTheSettings() {
        connect()
        // With the clock stopped, the banner shown on entering the settings tab is still on screen
        // when checked; 1 s of frame time is let pass so it is composed.
        rule.mainClock.autoAdvance = false
        tab("Настройки")
        rule.mainClock.advanceTimeBy(1_000)
        // the banner asks for the password for a while
        rule.onNodeWithText("Необходима авторизация").assertExists()
        // Auto-advance is turned back on so the later steps, which wait for idle, run the clock
        // normally.
        rule.mainClock.autoAdvance = true
        // Save stays disabled until a password has been confirmed.
        rule.onNodeWithText("СОХРАНИТЬ").assertIsNotEnabled()
        // nor can the interval be picked before the password is given
        click("1")
        rule.onNodeWithText("Выбор значения").assertDoesNotExist()

        authorize("11111111", "Неверный пароль")
        // Compared with false rather than checked as falsy, so a null state would fail here.
        assertEquals(false, vm.sharedUiState.value.isPasswordConfirmed)
        rule.onNodeWithText("СОХРАНИТЬ").assertIsNotEnabled()

        // The second authorize waits for a different toast text, so the earlier refusal toast
        // cannot satisfy it.
        authorize("00000000", "Успешная авторизация")
        rule.onNodeWithText("СОХРАНИТЬ").assertIsEnabled()
    }

    @Test
    fun savedV2SettingsKeepTheirInputRulesReachTheSensorAndAreReadBack() {
        connect()
        tab("Настройки")
        authorize("00000000", "Успешная авторизация")

        // After authorization the interval value opens the picker; Ок closes it, and the first
        // saved byte still reads 1 below.
        click("1")
        rule.onNodeWithText("Выбор значения").assertExists()
        rule.onNodeWithText("Ок").performClick()
        // Each pair opens a selector by its current text and picks another entry: power from -15
        // to 4 дБм, then Стандартный swapped for АМЯК; the view model later reads these back as
        // advPowerValue 7 and advProtocolValue 1.
        click("-15 дБм")
        click("4 дБм")
        click("Стандартный")
        rule.onNodeWithText("АМЯК").performClick()
        // Major and Minor are clamped to 1..65535 once the field is left.
        field("100").performTextReplacement("70000")
        // The IME action takes focus out of the field, which is when the clamp applies: 70000
        // becomes 65535.
        field("70000").performImeAction()
        // Minor gets 0, below the range, and is raised to 1 once its field is left.
        field("7").performTextReplacement("0")
        field("0").performImeAction()
        rule.onNode(hasSetTextAction() and hasText("65535")).assertExists()
        // The UUID takes hex digits only, at most 32; in iBeacon mode saving needs all 32.
        val uuid = "0123456789abcdef0123456789ABCDEF"
        // Non-hex text is refused, so the field is still found by its old text on the next line.
        field("A0A1A2A3A4A5A6A7A8A9AAABACADAEAF").performTextReplacement("xyz")
        field("A0A1A2A3A4A5A6A7A8A9AAABACADAEAF").performTextReplacement("abc")
        // Three digits are accepted but are short of 32, so saving stays disabled.
        rule.onNodeWithText("СОХРАНИТЬ").assertIsNotEnabled()
        // Thirty-three characters are refused: the field still reads abc on the next line.
        field("abc").performTextReplacement(uuid + "0")
        // Mixed case is accepted as long as all 32 characters are hex digits.
        field("abc").performTextReplacement(uuid)
        rule.onNodeWithText("СОХРАНИТЬ").assertIsEnabled()

        // Save asks for confirmation, and Да confirms it.
        click("СОХРАНИТЬ")
        rule.onNodeWithText("Да").performClick()
        awaitToast("Настройки сохранены")

        // Read little-endian; the positions checked below are bytes 0..2 as single values, 3..4
        // Major, 5..6 Minor and 7..22 the UUID.
        val v2 = ByteBuffer.wrap(sensor.value(Uuids.BTS_SETTINGS_V2)!!).order(ByteOrder.LITTLE_ENDIAN)
        assertEquals(listOf(1, 7, 1), (0..2).map { v2.get(it).toInt() })
        // Major is masked with 0xFFFF because getShort is signed: 65535 is stored as 0xFFFF and
        // would read as -1 unmasked; Minor is 1 and needs no mask.
        assertEquals(65535 to 1, (v2.getShort(3).toInt() and 0xFFFF) to v2.getShort(5).toInt())
        // Each pair of UUID characters is parsed as one byte, so "01" gives 1 and both "ef" and
        // "EF" give 0xEF; the case of the typed text does not change the bytes.
        assertArrayEquals(ByteArray(16) { uuid.substring(2 * it, 2 * it + 2).toInt(16).toByte() }, v2.array().copyOfRange(7, 23))
        // Saving also writes the main settings, whose bytes 14..21 still hold the password the
        // session was opened with.
        assertEquals("00000000", String(sensor.value(Uuids.BTS_SETTINGS)!!, 14, 8))
        // The values the view model reads back after the save must match what was picked and
        // typed, with the UUID in upper case.
        await {
            vm.sharedUiState.value.let {
                it.advPowerValue == 7 && it.advProtocolValue == 1 && it.iBeaconMajorGroup == 65535 &&
                    it.iBeaconMinorGroup == 1 && it.iBeaconUuid == uuid.uppercase()
            }
        }
    }

    @Test
    fun theFirstVersionsClosedProtocolIsConfirmedThenSavedAsPicked() {
        // Rebuilt positionally from btsStandIn's fields under another MAC; no V2 settings are
        // passed, which the null read at the end confirms.
        val firstVersion = btsStandIn.run {
            StandInProfile(name, "C0:00:00:00:00:16", service, advertisement, data, info, password, settings, command)
        }
        connect(firstVersion)
        tab("Настройки")
        authorize("00000000", "Успешная авторизация")
        // Without V2 settings the data-type row is not shown.
        rule.onNodeWithText("Тип данных").assertDoesNotExist()

        // Picking Закрытый opens a confirmation whose text contains Активировать; only its Да
        // applies the choice.
        click("Открытый")
        rule.onNodeWithText("Закрытый").performClick()
        rule.onNodeWithText("Активировать", substring = true).assertExists()
        rule.onNodeWithText("Да").performClick()
        click("СОХРАНИТЬ")
        rule.onNodeWithText("Да").performClick()

        // The protocol is kept in byte 13 of the main settings, which reads 1 after the save; the
        // view model's read-back then agrees.
        await { sensor.value(Uuids.BTS_SETTINGS)!![13].toInt() == 1 }
        await { vm.sharedUiState.value.protocolValue == 1 }
        // No V2 characteristic was ever written for this profile.
        assertNull(sensor.value(Uuids.BTS_SETTINGS_V2))
    }

    @Test
    fun theServiceScreenShowsTheInfoRefreshesItOnPullAndItsTabsLeadTheirWay() {
        connect()
        tab("Сервисное меню")
        // Each value shown on the service screen has to be on exactly one node.
        listOf("1.5", "02д 00ч 00м 00с", "4", "77", "9", "1234", "нет").forEach { rule.onNodeWithText(it).assertExists() }

        // Bytes 0 and 22 of the info are changed on the sensor only; the swipe down on the
        // scrolling screen brings the re-read that sets restartsCount to 5 and shows the error
        // text matching byte 22's 4.
        sensor.update(Uuids.BTS_INFO, sensor.value(Uuids.BTS_INFO)!!.also { it[0] = 5; it[22] = 4 })
        rule.onNode(hasScrollAction()).performTouchInput { swipeDown() }
        await { vm.sharedUiState.value.restartsCount == 5 }
        rule.onNodeWithText("5").assertExists()
        rule.onNodeWithText("неисправен термодатчик").assertExists()

        // Going from tab to tab and back shows each tab's upper-case title, so the tab bar leads
        // to both screens in either direction.
        tab("Настройки")
        rule.onNodeWithText("НАСТРОЙКИ").assertExists()
        tab("Сервисное меню")
        rule.onNodeWithText("СЕРВИСНОЕ МЕНЮ").assertExists()
    }

    @Test
    fun restartAndANewPasswordReachTheSensorAndTheNewPasswordIsKept() {
        connect()
        tab("Настройки")
        authorize("00000000", "Успешная авторизация")
        tab("Сервисное меню")

        click("Перезагрузка")
        rule.onNodeWithText("Да").performClick()
        // The restart is sent as the one-byte command 1; any() is used because other commands may
        // already be in the list.
        await { sensor.commands.any { it.contentEquals(byteArrayOf(1)) } }

        // The new password is typed twice, before Далее and again before Сохранить; both times the
        // only editable node is the dialog's field.
        click("Смена пароля")
        rule.onNode(hasSetTextAction()).performTextReplacement("12345678")
        rule.onNodeWithText("Далее").performClick()
        rule.onNode(hasSetTextAction()).performTextReplacement("12345678")
        rule.onNodeWithText("Сохранить").performClick()
        awaitToast("Настройки сохранены")
        // The password sits in bytes 14..21 of the main settings.
        assertEquals("12345678", String(sensor.value(Uuids.BTS_SETTINGS)!!, 14, 8))
        // Of the two records taken for this connection, exactly one carries a pos key, and it
        // holds the new password.
        assertEquals("12345678", server.records(sensor.address, 2).single { "pos" in it }["pos"])

        // A later save writes the new password, not the one the session was opened with.
        await { vm.bleDeviceConnection!!.characteristicData.value.containsKey(Uuids.BTS_SETTINGS.uuid) }
        // The latest toast would already read the same text from the password change, so the count
        // of shown toasts is taken to wait for a new one.
        val toasts = ShadowToast.shownToastCount()
        // saveSettings is called directly on the main thread, without the confirmation dialog.
        rule.runOnIdle { vm.saveSettings() }
        await { ShadowToast.shownToastCount() > toasts }
        assertEquals("Настройки сохранены", ShadowToast.getTextOfLatestToast())
        assertEquals("12345678", String(sensor.value(Uuids.BTS_SETTINGS)!!, 14, 8))
    }

    @Test
    fun theFirmwareScreenPicksAFileWithoutStoragePermissionAndFlashesItToTheEnd() {
        connect()
        tab("Настройки")
        authorize("00000000", "Успешная авторизация")
        tab("Сервисное меню")
        click("Прошивка")
        // The screen asks for the image info twice on entry; a file is picked once both answers are taken.
        await {
            // otaReads counts the sensor's OTA reads; the OTA entry also has to be gone from
            // characteristicData before the test goes on.
            sensor.otaReads.get() == 2 && vm.sharedUiState.value.OTAChipType == "CH583" &&
                Uuids.OTA_CHARACTERISTIC.uuid !in vm.bleDeviceConnection!!.characteristicData.value
        }
        rule.onNodeWithText("CH583").assertExists()

        // Android 13+ never grants READ_EXTERNAL_STORAGE: the picker opens without it.
        click("Выбрать")
        // Only the intent's action is checked; no result is delivered, and the file is handed to
        // the view model directly below.
        assertEquals(Intent.ACTION_GET_CONTENT, shadowOf(rule.activity).nextStartedActivityForResult.intent.action)

        // 240 bytes give 15 full records at 0x2000 to 0x20E0; the multiples of 13 make every byte
        // differ from its neighbours, so a misplaced record changes the flashed data.
        val image = ByteArray(240) { (it * 13).toByte() }
        val file = File.createTempFile("firmware", ".hex").apply { writeText(intelHex(0x2000, image)) }
        rule.runOnIdle { vm.startOTALoading(app, Uri.fromFile(file)) }
        // The whole transfer gets a 60 s timeout.
        await(60_000) { !vm.sharedUiState.value.isOTAFirmwareLoading }
        assertNull(vm.sharedUiState.value.OTAErrorMessage)
        // The last command sent is END, and the sensor itself has to report the end before its
        // flash is compared with the image.
        assertEquals(OTACommand.END, vm.sharedUiState.value.OTACurrentCommand)
        await { sensor.isOtaEnded }
        assertArrayEquals(image, sensor.flash(0x2000, image.size))
    }

    @Test
    fun oneStatisticsRecordReachesTheServer() {
        connect()
        // The record is sent on connect alone; only the listed keys are compared, so other keys in
        // it do not affect the result.
        val record = server.records(sensor.address, 1).single()
        assertEquals(
            mapOf("bat" to "3.44921875", "fws" to "1.5", "cdt" to "0", "vo1" to "23.5", "tow" to "172800", "cor" to "4",
                "coc" to "77", "coa" to "9", "cnt" to "1234", "err" to "0"),
            record.filterKeys { it in setOf("bat", "fws", "cdt", "vo1", "tow", "cor", "coc", "coa", "cnt", "err") },
        )

        // A refresh reads the info again but must not send another record: with count 2 and a 1 s
        // timeout, only one comes back.
        rule.runOnIdle { vm.refreshInfoData() }
        await { vm.sharedUiState.value.isInfoReceived == true }
        assertEquals(1, server.records(sensor.address, count = 2, timeoutMillis = 1_000).size)
    }

    /** Intel HEX: 16-byte data records from address, then the end record. */
    private fun intelHex(address: Int, data: ByteArray): String {
        // The data is cut into 16-byte chunks; a last chunk may be shorter, and its length byte
        // carries the real size.
        val records = data.toList().chunked(16).mapIndexed { i, chunk ->
            val at = address + 16 * i
            // Each record is its length, the address's high and low byte, record type 0 and the
            // data, then the low byte of minus their sum; only the low 16 bits of the address are
            // written, so address plus size must stay at or below 0x10000.
            val bytes = listOf(chunk.size, at shr 8 and 0xFF, at and 0xFF, 0) + chunk.map { it.toInt() and 0xFF }
            ":" + (bytes + (-bytes.sum() and 0xFF)).joinToString("") { "%02X".format(it) }
        }
        // The end record follows the same checksum rule: 00 00 00 01 sums to 1, and -1 and 0xFF is
        // 0xFF.
        return (records + ":00000001FF").joinToString("\n")
    }
}
