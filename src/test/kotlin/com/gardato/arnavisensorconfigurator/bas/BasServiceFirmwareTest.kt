/*
 * Tests the BAS service tab and firmware screen under Robolectric with the view model and sensor
 * from BasTestSupport. The service tests read the device parameters, refresh them by pulling down,
 * and keep commands locked until a password is authorised through the dialog. They also check that
 * a password change reaches the sensor's settings bytes. The firmware tests install a content
 * provider and an ActivityResultRegistry that answers every launch with a fixed URI, so tapping
 * the file button picks that file without a picker. The hex resource is then flashed, and the
 * sensor's flash contents are compared with the expected bytes.
 */
package com.gardato.arnavisensorconfigurator.bas

import android.content.ContentProvider
import android.content.ContentValues
import android.database.MatrixCursor
import android.net.Uri
import android.provider.OpenableColumns
import androidx.activity.compose.LocalActivityResultRegistryOwner
import androidx.activity.result.ActivityResultRegistry
import androidx.activity.result.ActivityResultRegistryOwner
import androidx.activity.result.contract.ActivityResultContract
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeDown
import androidx.core.app.ActivityOptionsCompat
import com.gardato.arnavisensorconfigurator.compose.bas.firmware.BasSensorFirmwareView
import com.gardato.arnavisensorconfigurator.compose.bas.service.BasSensorServiceView
import com.gardato.arnavisensorconfigurator.service.LocalStorageService
import com.gardato.arnavisensorconfigurator.service.SensorsCharacteristicsUuidService as Uuids
import com.gardato.arnavisensorconfigurator.standin.sensorBytes
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class BasServiceFirmwareTest : BasTestSupport() {

    private var navigated = ""

    private fun serviceTab() {
        rule.setContent {
            BasSensorServiceView(vm, onSettingsClick = { navigated = "settings" }, onFirmwareClick = { navigated = "firmware" })
        }
        connect()
    }

    private fun authorise(password: String) {
        // Counting toasts first lets the wait end on the next one, whether the password was right
        // or wrong.
        val toasts = ShadowToast.shownToastCount()
        rule.onNodeWithText("Авторизация").performClick()
        // The password field is found by the text 00000000 it shows, which is then replaced.
        rule.onNodeWithText("00000000").performTextReplacement(password)
        // The dialog is submitted through its DISCONNECT button.
        rule.onNodeWithText("DISCONNECT").performClick()
        await { ShadowToast.shownToastCount() > toasts }
    }

    @Test
    fun serviceTabShowsTheDeviceParametersAndRefreshesThemOnPull() {
        serviceTab()
        for (text in listOf(sensor.address, "1.5", "10д 00ч 00м 00с", "12", "340", "25", "5000", "нет")) {
            rule.onNodeWithText(text).assertExists()
        }
        // Changes bytes 0 and 26 of the info value; the screen is expected to show 13 and the
        // battery warning only after the pull.
        sensor.update(Uuids.BAS_INFO, sensor.value(Uuids.BAS_INFO)!!.also { it[0] = 13; it[26] = 3 })
        // A swipe down on the scrollable content asks for a fresh read.
        rule.onNode(hasScrollAction()).performTouchInput { swipeDown() }
        await { vm.sharedUiState.value.restartsCount == 13 }
        rule.onNodeWithText("13").assertExists()
        rule.onNodeWithText("замените элемент питания").assertExists()
    }

    @Test
    fun serviceCommandsWaitForTheRightPasswordThenRestartAndChangeIt() {
        serviceTab()
        click("Перезагрузка")
        // Without authorisation the restart confirmation does not open.
        rule.onNodeWithText("Да").assertDoesNotExist()
        authorise("11111111")
        assertEquals("Неверный пароль", ShadowToast.getTextOfLatestToast())
        authorise("00000000")
        assertEquals("Успешная авторизация", ShadowToast.getTextOfLatestToast())

        click("Перезагрузка")
        rule.onNodeWithText("Да").performClick()
        await { ShadowToast.getTextOfLatestToast() == "Команда отправлена" }
        // Exactly one command, the byte 0x01, reached the sensor.
        assertArrayEquals(byteArrayOf(0x01), sensor.commands.single())
        // a command makes the view model read the settings again
        await { vm.sharedUiState.value.isSettingsReceived == true }

        click("Смена пароля")
        // The new password is entered twice, once on each step, before saving.
        rule.onNodeWithText("Пароль").performTextReplacement("12345678")
        rule.onNodeWithText("Далее").performClick()
        rule.onNodeWithText("Пароль").performTextReplacement("12345678")
        rule.onNodeWithText("Сохранить").performClick()
        // Bytes 14 to 21 of BAS_SETTINGS hold the new password as eight characters.
        await { String(sensor.value(Uuids.BAS_SETTINGS)!!.copyOfRange(14, 22)) == "12345678" }
        await { ShadowToast.getTextOfLatestToast() == "Настройки сохранены" }
    }

    @Test
    fun theGuidesResetAndTheFirmwareEntryNeedsTheAuthorisation() {
        LocalStorageService.saveData("bas_dont_show_manual_mode_angle", "true")
        serviceTab()
        click("Прошивка")
        // Before authorisation the firmware entry does not navigate.
        assertEquals("", navigated)
        authorise("00000000")
        click("Прошивка")
        assertEquals("firmware", navigated)

        click("Руководство датчика BAS v6")
        rule.onNodeWithText("Да").performClick()
        // Confirming resets the guide: navigation goes to settings, the declined key is removed
        // and the mode dialog is requested.
        assertEquals("settings", navigated)
        assertNull(LocalStorageService.getData("bas_dont_show_manual_mode_angle"))
        assertEquals(true, vm.settingsUiState.value.isShowManualModeDialog)
    }

    private fun firmwareTab(file: String) {
        // Registers Files under the bas.files authority so queries for the URI return its name.
        Robolectric.setupContentProvider(Files::class.java, "bas.files")
        val uri = Uri.parse("content://bas.files/$file")
        // Every name under this URI streams the same firmware.hex resource, so only the file name
        // differs between tests.
        shadowOf(app.contentResolver).registerInputStreamSupplier(uri) { javaClass.getResourceAsStream("/ota/firmware.hex") }
        val registry = object : ActivityResultRegistry() {
            // Every launch is answered at once with the URI, which the picker contract receives as
            // its result.
            override fun <I, O> onLaunch(requestCode: Int, contract: ActivityResultContract<I, O>, input: I, options: ActivityOptionsCompat?) {
                dispatchResult(requestCode, uri)
            }
        }
        // Leaving the screen clears shown, which removes the view from composition.
        var shown by mutableStateOf(true)
        rule.setContent {
            CompositionLocalProvider(LocalActivityResultRegistryOwner provides object : ActivityResultRegistryOwner {
                override val activityResultRegistry = registry
            }) {
                if (shown) BasSensorFirmwareView(vm, onBackClick = { shown = false })
            }
        }
        vm.connect(device)
        // Connected once the screen is shown, it asks for the image info once; a file is picked when the answer is taken.
        await {
            // Three conditions must hold together: exactly one OTA read, chip type CH583, and the
            // OTA value no longer held in characteristicData.
            sensor.otaReads.get() == 1 && vm.sharedUiState.value.OTAChipType == "CH583" &&
                Uuids.OTA_CHARACTERISTIC.uuid !in vm.bleDeviceConnection!!.characteristicData.value
        }
        // The file button is found by its label, and the registry above then delivers the URI.
        rule.onNodeWithText("\u0412\u044b\u0431\u0440\u0430\u0442\u044c \u0444\u0430\u0439\u043b").performClick()
    }

    @Test
    fun aSmallHexFileIsFlashedToItsEndAndFirmwareModeEndsOnLeaving() {
        firmwareTab("firmware.hex")
        rule.onNodeWithText("firmware.hex").assertExists()
        // Loading is enabled only once a .hex file is picked, so the button is scrolled into view
        // and checked first.
        rule.onNodeWithText("Загрузить").performScrollTo().assertIsEnabled().performClick()
        rule.onNodeWithText("Да").performClick()
        await { !vm.sharedUiState.value.isOTAFirmwareLoading }
        // The load finished with no error message.
        assertNull(vm.sharedUiState.value.OTAErrorMessage)
        await { sensor.isOtaEnded }
        rule.onNodeWithText("завершено").assertExists()
        // The first 16 flashed bytes at 0x11000 must be 0 to 15, and the 4 bytes at 0x11020 must
        // match the int built by sensorBytes.
        assertArrayEquals(ByteArray(16) { it.toByte() }, sensor.flash(0x11000, 16))
        assertArrayEquals(sensorBytes(4) { putInt(0, 0xEFBEADDE.toInt()) }, sensor.flash(0x11020, 4))

        rule.onNodeWithText("ПРОШИВКА УСТРОЙСТВА").assertExists()
        // Two seconds after finishing, the screen offers loading again.
        rule.mainClock.advanceTimeBy(2_000)
        rule.onNodeWithText("Загрузить").assertExists()
        rule.activity.onBackPressedDispatcher.onBackPressed()
        rule.waitForIdle()
        // Back runs onBackClick, and firmware mode must be off afterwards.
        assertFalse(vm.sharedUiState.value.isOTAFirmwareMode)
    }

    @Test
    fun aFileWithoutTheHexExtensionIsRefused() {
        firmwareTab("firmware.bin")
        // A name without .hex is refused, and the file label stays at none picked.
        rule.onNodeWithText("Выберите файл с расширением .hex").assertExists()
        rule.onNodeWithText("Файл не выбран").assertExists()
    }

    /** Names the picked file, as a file picker's provider would (its bytes come from the test firmware). */
    class Files : ContentProvider() {
        override fun onCreate() = true
        /**
         * Every query returns one row whatever the projection or selection: the URI's last segment
         * as DISPLAY_NAME.
         */
        override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?) =
            MatrixCursor(arrayOf(OpenableColumns.DISPLAY_NAME)).apply { addRow(arrayOf(uri.lastPathSegment)) }
        /**
         * The remaining operations do nothing, since the tests only read names and streams.
         */
        override fun getType(uri: Uri) = null
        override fun insert(uri: Uri, values: ContentValues?) = null
        override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
        override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
    }
}
