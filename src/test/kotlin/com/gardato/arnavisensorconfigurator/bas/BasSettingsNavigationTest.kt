/*
 * Drives the BAS settings screen and the BAS navigation view through Compose semantics against the
 * sensor that BasTestSupport puts in range, then checks both the screen and the bytes the sensor
 * ends up holding. Each test first builds a host and waits for the first read before touching
 * anything. The host is either the settings view alone, whose three exit callbacks write a word
 * into navigated, or the full navigation view. Authorisation goes through the password dialog and
 * waits for its toast, because the form stays disabled until the password is confirmed. Saved
 * values are checked by decoding BAS_SETTINGS and BAS_SETTINGS_V2 byte by byte.
 */
package com.gardato.arnavisensorconfigurator.bas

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
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performImeAction
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import com.gardato.arnavisensorconfigurator.compose.bas.navigation.BasSensorNavigationView
import com.gardato.arnavisensorconfigurator.compose.bas.settings.BasSensorSettingsView
import com.gardato.arnavisensorconfigurator.service.LocalStorageService
import com.gardato.arnavisensorconfigurator.service.SensorsCharacteristicsUuidService as Uuids
import java.nio.ByteBuffer
import java.nio.ByteOrder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class BasSettingsNavigationTest : BasTestSupport() {

    /**
     * Records which exit callback of the settings view ran last. It stays empty until one runs, so
     * an assertion on it also proves that an exit happened.
     */
    private var navigated = ""

    /**
     * Composes only the settings view. The tests map its three callbacks by tapping: the data tab
     * leads to "main", the service tab to "service", and system back to "back".
     */
    private fun host() = rule.setContent {
        BasSensorSettingsView(vm, { navigated = "main" }, { navigated = "service" }, { navigated = "back" })
    }

    /**
     * Connects and waits until upThrRawValue reads "60", the sensor's starting value, so the form
     * is filled before any check. With password null the form is left locked, which the first test
     * needs.
     */
    private fun settingsTab(password: String? = "00000000") {
        host()
        connect()
        await { vm.settingsUiState.value.upThrRawValue == "60" }
        password?.let { authorise(it) }
    }

    private fun navigation() {
        // The flag is stored before the view is composed, so it is already in place from the first
        // frame.
        LocalStorageService.saveData("bas_dont_show_manual_sensor", "true")
        rule.setContent { BasSensorNavigationView(vm, device) { navigated = "back" } }
        // Only awaits the first read and never calls connect: the navigation view itself has to
        // start the connection for this wait to pass.
        awaitFirstRead()
    }

    /** Through the lock of the top bar and the password dialog, until the screen shows the answer. */
    private fun authorise(password: String, answer: String = "Успешная авторизация") {
        // The lock is found as the clickable node whose parent has the Button role. The password
        // then goes into the only text field inside a dialog, and the button labelled DISCONNECT
        // submits it.
        rule.onNode(hasClickAction() and hasParent(SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Button))).performClick()
        rule.onNode(hasSetTextAction() and hasAnyAncestor(isDialog())).performTextReplacement(password)
        rule.onNodeWithText("DISCONNECT").performClick()
        // Waiting for passwordConfirmedPopupStatus to return to null, as well as for the toast,
        // keeps the next step from running while the result popup is still up.
        await { ShadowToast.getTextOfLatestToast() == answer && vm.sharedUiState.value.passwordConfirmedPopupStatus == null }
    }

    /** Opens the drop-down that shows [shown] and picks [item] in it. */
    private fun pick(shown: String, item: String) {
        // Uses onLast rather than onNodeWithText, which fails on more than one match. When the
        // item's text equals the shown text, as in pick("Угол", "Угол"), both nodes match and the
        // last one is scrolled to and clicked.
        click(shown)
        rule.onAllNodesWithText(item).onLast().performScrollTo().performClick()
    }

    private fun tap(text: String) = rule.onNodeWithText(text).performClick()

    /**
     * Matches an editable node by its current text, so after a clamp the field must be found by
     * its new text, as with 250 turning into 180.
     */
    private fun field(text: String) = rule.onNode(hasSetTextAction() and hasText(text))

    private fun type(old: String, new: String) = field(old).performTextReplacement(new)

    /**
     * Reads an unsigned little-endian 16-bit value at byte offset at of BAS_SETTINGS. The mask
     * keeps values above 32767 positive, so 0x9C40 comes back as 40000 rather than -25536.
     */
    private fun settings(at: Int) = ByteBuffer.wrap(sensor.value(Uuids.BAS_SETTINGS)!!).order(ByteOrder.LITTLE_ENDIAN).getShort(at).toInt() and 0xFFFF

    /**
     * Waits for the saved toast after confirming with Да, since the write finishes after the click
     * returns.
     */
    private fun saveAndConfirm() {
        click("Сохранить")
        rule.onNodeWithText("Да").performClick()
        await { ShadowToast.getTextOfLatestToast() == "Настройки сохранены" }
    }

    @Test
    fun theFormIsReadFromTheSensorAndOnlyTheRightPasswordUnlocksIt() {
        // Unauthorised, so the values can be checked while the form is still locked.
        settingsTab(password = null)
        // Every one of these texts comes from the sensor's starting settings.
        for (text in listOf("Открытый", "1", "Угол", "60", "30", "5000")) rule.onNodeWithText(text).assertExists()
        assertEquals(2, rule.onAllNodesWithText("Средняя").fetchSemanticsNodes().size) // power and filtering
        // A wrong password leaves the field and the save button disabled; only the right one
        // enables them.
        authorise("11111111", "Неверный пароль")
        rule.onNodeWithText("60").assertIsNotEnabled()
        rule.onNodeWithText("Сохранить").assertIsNotEnabled()
        authorise("00000000")
        rule.onNodeWithText("60").assertIsEnabled()
        rule.onNodeWithText("Сохранить").assertIsEnabled()
    }

    @Test
    fun editedFieldsAreClampedOnFocusLossAndSavedToBothCharacteristics() {
        settingsTab()
        // Every control is changed: the drop-down, the interval dialog, both "Средняя" choices,
        // two thresholds and the delay.
        pick("Открытый", "Мини")
        click("1")
        // "2" is matched only inside the dialog, so no other node with that text is hit.
        rule.onNode(hasText("2") and hasAnyAncestor(isDialog())).performClick()
        rule.onNodeWithText("Ок").performClick()
        // The first "Средняя" is the power choice, by the order noted above; after it changes, the
        // remaining "Средняя" is the filtering one.
        rule.onAllNodesWithText("Средняя").onFirst().performClick()
        rule.onNodeWithText("Минимальная").performClick()
        pick("Средняя", "Максимальная")
        // 40000 is kept as typed, while 250 in the lower threshold becomes 180 once Done takes the
        // focus away.
        type("60", "40000")
        type("30", "250")
        field("250").performImeAction() // Done takes the focus away
        field("180").assertExists()
        // No Done follows here; the sensor later holds 65000 for this 70000.
        type("5000", "70000")
        saveAndConfirm()

        // The V2 write is awaited first. Its byte 0 becomes 2 from the interval dialog and its
        // byte 1 becomes 0 from Минимальная.
        await { sensor.value(Uuids.BAS_SETTINGS_V2)!![0].toInt() == 2 }
        assertEquals(0, sensor.value(Uuids.BAS_SETTINGS_V2)!![1].toInt())
        // Byte 13 takes 2 from Мини and byte 11 takes 3 from Максимальная. The 16-bit fields at
        // offsets 1, 3 and 7 hold 40000, 180 and 65000.
        assertEquals(listOf(2, 3), sensor.value(Uuids.BAS_SETTINGS)!!.let { listOf(it[13].toInt(), it[11].toInt()) })
        assertEquals(listOf(40000, 180, 65000), listOf(settings(1), settings(3), settings(7)))
        // the form is read again from what the sensor now holds
        await { vm.sharedUiState.value.isSettingsReceived == true && vm.sharedUiState.value.advIntervalValue == 2 }
        // delayOnRawValue reading "65000" shows the re-read reached the form, not only the shared
        // state.
        await { vm.settingsUiState.value.delayOnRawValue == "65000" }
        for (text in listOf("Мини", "2", "Минимальная", "Максимальная", "40000", "180")) rule.onNodeWithText(text).assertExists()
    }

    @Test
    fun aModeBringsItsPresetsAndItsGuideConfirmSavesItAndOpensTheMainTab() {
        settingsTab()
        // Ковш swaps in its preset delta of 15 and opens a four-step guide. Three Далее reach the
        // last step, whose Включить writes the mode without the save button.
        pick("Угол", "Ковш")
        rule.onNodeWithText("Дельта, градусов").assertExists()
        field("15").assertExists()
        rule.onNodeWithText("1 / 4").assertExists()
        repeat(3) { click("Далее") }
        click("Включить")

        // Byte 0 is the byte sensorMode also writes: Ковш gives 9, and its presets 15, 5000 and
        // 15000 land at offsets 1, 7 and 9.
        await { sensor.value(Uuids.BAS_SETTINGS)!![0].toInt() == 9 }
        assertEquals(listOf(15, 5000, 15000), listOf(settings(1), settings(7), settings(9)))
        // Confirming the guide leaves through the main-tab callback and turns the manual-sensor
        // flag on.
        assertEquals("main", navigated)
        assertTrue(vm.sharedUiState.value.isShowManualSensor)
    }

    @Test
    fun cancellingAGuideRestoresTheEarlierMode() {
        settingsTab()
        // Вибрация fills in its preset 1200. Отмена in its guide puts back mode 6 with thresholds
        // 60 and 30 and closes the dialog.
        pick("Угол", "Вибрация")
        field("1200").assertExists()
        click("Отмена")
        rule.onNodeWithText("Угол").assertExists()
        rule.onNodeWithText("Нижний угол, градусов").assertExists()
        assertFalse(vm.settingsUiState.value.isShowManualModeDialog)
        assertEquals(listOf(6, 60, 30), vm.settingsUiState.value.let { listOf(it.detectionModeSelected, it.upThrValue, it.downThrValue) })
    }

    @Test
    fun theSettingsTourWalksTheFormAndCanBeTurnedOffForItsMode() {
        settingsTab(password = null)
        // The tour is switched on while the form is still locked, and waitForIdle lets that settle
        // before authorising.
        vm.enableManualSensor()
        rule.waitForIdle()
        authorise("00000000") // a new state redraws the screen with the recorded places
        // Six steps: five Далее reach the last, where Больше не показывать is ticked before
        // Закрыть.
        rule.onNodeWithText("1 / 6").assertExists()
        repeat(5) { rule.onNodeWithText("Далее").performClick() }
        rule.onNodeWithText("Больше не показывать").performClick()
        rule.onNodeWithText("Закрыть").performClick()

        assertFalse(vm.sharedUiState.value.isShowManualSensor)
        // The opt-out is stored under the angle mode's key, so picking Угол again opens no guide.
        assertEquals("true", LocalStorageService.getData("bas_dont_show_manual_mode_angle"))
        pick("Угол", "Угол")
        assertFalse(vm.settingsUiState.value.isShowManualModeDialog)
    }

    @Test
    fun theNavigationConnectsOnEntryHostsTheFourTabsAndWarnsInStoreMode() {
        // Mode 0 is written before the view connects, and that mode's guide is turned off in
        // storage, so the only dialog on entry is the store-mode warning.
        sensorMode(0)
        LocalStorageService.saveData("bas_dont_show_manual_mode_store", "true")
        navigation()
        rule.onNodeWithText("Датчик находится в режиме склад. Измерительная часть выключена.").assertExists()
        rule.onNodeWithText("Ок").performClick()
        rule.onNodeWithText("ТЕКУЩИЕ ДАННЫЕ").assertExists()

        // Tapping the tab already shown keeps it. With nothing edited, hopping between tabs asks
        // nothing.
        tap("Настройки")
        rule.onNodeWithText("НАСТРОЙКИ").assertExists()
        tap("Настройки")
        rule.onNodeWithText("НАСТРОЙКИ").assertExists()
        tap("Текущие данные")
        rule.onNodeWithText("ТЕКУЩИЕ ДАННЫЕ").assertExists()
        tap("Сервисное меню")
        tap("Настройки")
        tap("Сервисное меню")
        rule.onNodeWithText("СЕРВИСНОЕ МЕНЮ").assertExists()

        // Here authorisation goes through the service menu's own item. The firmware entry is
        // clicked only after isPasswordConfirmed turns true.
        rule.onNodeWithText("Авторизация").performClick()
        rule.onNode(hasSetTextAction() and hasAnyAncestor(isDialog())).performTextReplacement("00000000")
        rule.onNodeWithText("DISCONNECT").performClick()
        await { vm.sharedUiState.value.isPasswordConfirmed == true }
        click("Прошивка")
        rule.onNodeWithText("ПРОШИВКА УСТРОЙСТВА").assertExists()
        // System back from the firmware screen returns to the service menu instead of leaving the
        // view.
        rule.activity.onBackPressedDispatcher.onBackPressed()
        rule.onNodeWithText("СЕРВИСНОЕ МЕНЮ").assertExists()
        tap("Текущие данные")
        rule.onNodeWithContentDescription("Back").performClick()
        assertEquals("back", navigated)
    }

    @Test
    fun unsavedChangesAreAskedAboutOnTheTabBarAndOnBack() {
        navigation()
        tap("Настройки")
        authorise("00000000")
        pick("Открытый", "Закрытый")
        // Нет to the drop-down's question keeps Открытый. After Да the choice lives only in the
        // form, so Нет at the tab bar leaves without saving and byte 13 still holds 1.
        rule.onNodeWithText("Нет").performClick()
        rule.onNodeWithText("Открытый").assertExists()
        pick("Открытый", "Закрытый")
        rule.onNodeWithText("Да").performClick()
        tap("Текущие данные")
        rule.onNodeWithText("Нет").performClick()
        rule.onNodeWithText("ТЕКУЩИЕ ДАННЫЕ").assertExists()
        assertEquals(1, sensor.value(Uuids.BAS_SETTINGS)!![13].toInt())

        tap("Настройки")
        pick("Открытый", "Мини")
        // System back with an unsaved Мини asks the same question. Да saves and goes to the data
        // tab, and byte 13 becomes 2 once the write lands.
        rule.activity.onBackPressedDispatcher.onBackPressed()
        rule.onNodeWithText("Есть несохранённые изменения. Сохранить настройки?").assertExists()
        rule.onNodeWithText("Да").performClick()
        rule.onNodeWithText("ТЕКУЩИЕ ДАННЫЕ").assertExists()
        await { sensor.value(Uuids.BAS_SETTINGS)!![13].toInt() == 2 }
    }

    @Test
    fun leavingAsksNothingWhileConnectingWithoutChangesOrAfterASave() {
        // Back before connect() goes straight out. After authorising with no edits the service tab
        // opens at once, and after saveAndConfirm the data tab does too.
        host()
        rule.activity.onBackPressedDispatcher.onBackPressed()
        assertEquals("back", navigated)
        connect()
        authorise("00000000")
        tap("Сервисное меню")
        assertEquals("service", navigated)
        rule.onAllNodesWithText("Средняя").onFirst().performClick()
        rule.onNodeWithText("Максимальная").performClick()
        saveAndConfirm()
        tap("Текущие данные")
        assertEquals("main", navigated)
    }

    @Test
    fun eachFieldKeepsItsOwnRangeWhenItsTextIsCommitted() {
        // The vibration guide is turned off so its fields can be typed into directly.
        LocalStorageService.saveData("bas_dont_show_manual_mode_vibration", "true")
        settingsTab()
        pick("Угол", "Вибрация")
        type("1200", "-5")
        type("800", "70000")
        type("5800", "x")
        type("250", "")
        // Done on the emptied delay field commits the last edit.
        field("").performImeAction()
        // Each field clamps to its own range: upThr -5 gives "0", downThr 70000 gives "65535"
        // (unlike the delay's 65000 in angle mode), rpmMax "x" gives "0", and an empty delayOn
        // gives "0".
        assertEquals(listOf("0", "65535", "0", "0"), vm.settingsUiState.value.let { listOf(it.upThrRawValue, it.downThrRawValue, it.rpmMaxRawValue, it.delayOnRawValue) })
    }
}
