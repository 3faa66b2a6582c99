/*
 * Drives BasSensorMainView under Robolectric against the sensor and view model from
 * BasTestSupport. It checks readings, the MAC copy, command bytes, the periodic info read, a
 * failed connection, the welcome dialog and the guided tour. Most tests call mainTab, which marks
 * the welcome as declined, sets the content and connects. State is then changed by rewriting the
 * sensor's characteristic bytes and waiting on the view model's shared state before reading the
 * screen. Command checks compare sensor.commands exactly, so each test expects a precise byte
 * sequence, while navigated and warned record which callback the view fired.
 */
package com.gardato.arnavisensorconfigurator.bas

import android.content.ClipboardManager
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.InspectableValue
import androidx.compose.ui.semantics.SemanticsInfo
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import com.gardato.arnavisensorconfigurator.compose.bas.main.BasSensorMainView
import com.gardato.arnavisensorconfigurator.service.LocalStorageService
import com.gardato.arnavisensorconfigurator.service.SensorsCharacteristicsUuidService as Uuids
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class BasMainTabTest : BasTestSupport() {

    /**
     * Last navigation callback fired, either empty, back or settings.
     */
    private var navigated = ""
    private var warned = false

    /** The tab, without its welcome, connected to the stand-in. */
    private fun mainTab() {
        // Saved before composing so the view finds the welcome already declined and shows the
        // readings straight away.
        LocalStorageService.saveData("bas_dont_show_manual_sensor", "true")
        rule.setContent {
            BasSensorMainView(vm, onBackClick = { navigated = "back" }, onSettingsClick = { navigated = "settings" }, showStoreModeWarning = { warned = true })
        }
        connect()
    }

    private fun authorise() {
        // Uses the default password, and waiting on isPasswordConfirmed means the write result has
        // been handled before callers assert on enabled buttons.
        vm.auth("00000000")
        await { vm.sharedUiState.value.isPasswordConfirmed == true }
    }

    private fun exists(text: String, substring: Boolean = false) =
        rule.onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty()

    private fun sensorData(state: Int) {
        // Only byte 0 of the current BAS_DATA value is replaced, so this must run after connect.
        // Waiting on stateValue stops later assertions from racing the update.
        sensor.update(Uuids.BAS_DATA, sensor.value(Uuids.BAS_DATA)!!.also { it[0] = state.toByte() })
        await { vm.sharedUiState.value.stateValue == state }
    }

    /** The graphics layers drawn (rotations, alpha), by property name; the layout tree is walked, as pictures have no semantics. */
    private fun layers(): List<Map<String, Any?>> {
        // Flattens the tree depth first, each parent before its children.
        fun nodes(node: SemanticsInfo): List<SemanticsInfo> = listOf(node) + node.childrenInfo.flatMap(::nodes)
        // Each graphicsLayer modifier becomes a map of its inspectable properties, for example
        // rotationZ to -45f.
        return nodes(rule.onRoot().fetchSemanticsNode().layoutInfo as SemanticsInfo)
            .flatMap { it.getModifierInfo() }.map { it.modifier }
            .filterIsInstance<InspectableValue>().filter { it.nameFallback == "graphicsLayer" }
            .map { layer -> layer.inspectableElements.associate { it.name to it.value } }
    }

    /**
     * The nullable cast drops layers that set no rotationZ.
     */
    private fun rotations() = layers().mapNotNull { it["rotationZ"] as Float? }

    /** Something on screen changes, as the live signal of a real sensor does, so the tour's overlay is drawn. */
    private fun signalChanges() {
        // RSSI moves from the -60 shown at connection to -61, and waiting for the new text proves
        // the view recomposed.
        sensor.rssi = -61
        await { exists("-61 dB") }
    }

    @Test
    fun currentDataTabShowsTheReadingsCopiesTheMacAndResetsTheAngleOnceAuthorised() {
        mainTab()
        // Each text is awaited in turn because they appear as the reads complete.
        for (text in listOf("ПОДКЛЮЧЕНО", sensor.address, "87%", "3.45 V", "сработка", "00д 00ч 20м 00с", "45°")) await { exists(text) }
        await { exists("-60 dB") }
        assertTrue(exists("24.00", substring = true))
        assertEquals(2, rule.onAllNodesWithText("угол").fetchSemanticsNodes().size)
        // The 45° reading is drawn as a layer rotated by -45.
        await { -45f in rotations() }

        // The clickable sibling of the MAC label copies the address, which reaches the clipboard
        // without colons.
        rule.onNode(hasClickAction() and hasAnySibling(hasText("MAC АДРЕС:"))).performClick()
        assertEquals("C00000000001", app.getSystemService(ClipboardManager::class.java)!!.primaryClip!!.getItemAt(0).text)
        assertEquals("MAC адрес скопирован", ShadowToast.getTextOfLatestToast())

        // Calibration stays disabled until authorisation succeeds.
        rule.onNodeWithText("КАЛИБРОВКА").assertIsNotEnabled()
        authorise()
        rule.onNodeWithText("КАЛИБРОВКА").assertIsEnabled()
        click("КАЛИБРОВКА")
        await { ShadowToast.showedToast("Команда отправлена") }
        // Exactly one command was written, the single byte 0x0B.
        assertArrayEquals(byteArrayOf(0x0B), sensor.commands.single())
    }

    @Test
    fun theInfoIsReadAgainEveryFiveSeconds() {
        mainTab()
        await { vm.sharedUiState.value.stateValue == 1 }
        rule.waitForIdle()
        // Waiting for the first info read to finish means the change below can reach the screen
        // only through a later read.
        await { vm.sharedUiState.value.isInfoReceived == true }
        sensor.update(Uuids.BAS_INFO, sensor.value(Uuids.BAS_INFO)!!.also { it[20] = 0x10; it[21] = 0x0E })
        // Rewriting the sensor bytes at offsets 20 and 21 alone leaves the old 20-minute time on
        // screen.
        assertTrue(exists("00д 00ч 20м 00с"))
        // Advancing the test clock five seconds brings the next read, after which one hour is
        // expected.
        rule.mainClock.advanceTimeBy(5_000)
        await { exists("00д 01ч 00м 00с") }
    }

    @Test
    fun aFailedConnectionIsToldAndLeavesTheTab() {
        rule.setContent { BasSensorMainView(vm, onBackClick = { navigated = "back" }) }
        // The address ending 99 is expected to fail, which must call onBackClick and show the
        // error toast.
        vm.connect(app.getSystemService(android.bluetooth.BluetoothManager::class.java)!!.adapter.getRemoteDevice("C0:00:00:00:00:99"))
        await { navigated == "back" }
        assertTrue(ShadowToast.showedToast("Ошибка подключения"))
    }

    @Test
    fun theWelcomeIsNotShownAgainOnceAskedAndLeadsIntoTheStoreTour() {
        // The mode is set before connecting because the assertions below expect the store badge.
        sensorMode(0)
        var entry by mutableIntStateOf(0)
        // Changing entry drops and recreates the view, acting as a fresh entry to the tab.
        rule.setContent { key(entry) { BasSensorMainView(vm, onBackClick = { navigated = "back" }) } }
        connect()
        click("Отмена")
        // Cancelling the welcome navigates back, yet the dialog stays for the clicks that follow.
        assertEquals("back", navigated)
        click("Больше не показывать")
        assertEquals("true", LocalStorageService.getData("bas_dont_show_manual_sensor"))
        click("Подключиться")
        rule.onNodeWithText("Общие сведения").assertDoesNotExist()

        // in store mode the store tour follows, from the status badge, which tells that measuring is off
        signalChanges()
        await { exists("РЕЖИМ СКЛАД") && exists("Склад") }
        rule.onNodeWithText("В этом режиме измерительная составляющая датчика отключена", substring = true).assertExists()
        // Back is disabled on the store tour's first step.
        rule.onNodeWithText("НАЗАД").assertIsNotEnabled()

        vm.disableManualSensor()
        vm.setManualSensorShowedState(true)
        // With the guide disabled and marked as shown, the recreated view must not show it again.
        entry++
        rule.waitForIdle()
        rule.onNodeWithText("Общие сведения").assertDoesNotExist()
    }

    /** The tab's tour in angle mode, by its sort groups (within a group, steps follow the order the views were first laid out). */
    private val angleTour = listOf(
        setOf("Индикатор статуса подключения", "MAC-адрес датчика", "индикатор уровня сигнала", "Напряжение элемента питания", "Индикатор режима работы"),
        setOf("Индикатор сработки датчика", "Счетчик моточасов", "Текущая температура датчика", "Индикатор текущего угла"),
        setOf("Кнопка калибровки"),
        setOf("индикатор положения датчика"),
    )

    /**
     * Exactly one tour title must be on screen; single fails if none or two are found.
     */
    private fun shownStep() = angleTour.flatten().single { exists(it, substring = true) }

    @Test
    fun theTourGoesOverTheTabStepByStepAndOnToTheSettings() {
        mainTab()
        vm.enableManualSensor()
        signalChanges()
        await { exists("ВПЕРЕД") }
        rule.onNodeWithText("Угол").assertExists()
        // Records the shown title before each forward click, one click per expected step.
        // Collecting each group as a set lets the order inside a group vary.
        val shown = angleTour.map { group -> group.map { shownStep().also { rule.onNodeWithText("ВПЕРЕД").performClick() } }.toSet() }
        assertEquals(angleTour, shown)
        // Going forward past the last step opens settings without the reverse flag.
        assertEquals("settings", navigated)
        assertFalse(vm.sharedUiState.value.isReverseManualMode)
    }

    @Test
    fun backBeforeTheFirstStepReturnsToTheModeGuideAndAReverseTourStartsAtItsLastStep() {
        mainTab()
        vm.enableManualSensor()
        signalChanges()
        await { exists("ВПЕРЕД") }
        rule.onNodeWithText("НАЗАД").performClick()
        rule.waitForIdle()
        // Back on the first step opens settings in reverse mode, hides the guide and asks the
        // settings for the mode dialog.
        assertEquals("settings", navigated)
        with(vm.sharedUiState.value) { assertTrue(isReverseManualMode); assertFalse(isShowManualSensor) }
        assertTrue(vm.settingsUiState.value.isShowManualModeDialog)

        // back over the settings' own tour, the tab's tour comes again from its end
        vm.enableManualSensor()
        await { exists("ВПЕРЕД") }
        // Started again in reverse, the tour opens on its last step.
        assertEquals(angleTour.last().single(), shownStep())
    }

    @Test
    fun theButtonResetsRevolutionsWhenRotatingAutoCalibratesVibrationAndOnlyWarnsInStoreMode() {
        // Declining the store-mode guide ahead of time makes the calibration tap in store mode
        // call showStoreModeWarning instead.
        LocalStorageService.saveData("bas_dont_show_manual_mode_store", "true")
        sensorMode(4)
        mainTab()
        sensorMode(32) // read once a command has dropped the settings
        // Data state 2 brings the rotation view checked below.
        sensorData(2)
        authorise()
        // rotation: revolutions, a picture that keeps still and arrows turning anticlockwise
        for (text in listOf("вращение перпендикулярно оси", "вращение против часовой стрелки", "120", "обороты")) rule.onNodeWithText(text).assertExists()
        assertFalse(-45f in rotations())
        rule.mainClock.advanceTimeBy(3_000)
        // Three seconds on, an arrow has turned to -60 degrees or past it, so the arrows are
        // turning anticlockwise.
        await { rotations().any { it <= -60f } }
        click("СБРОС")
        // The reset counts as done once the settings read back give mode 32.
        await { vm.sharedUiState.value.detectionModeValue == 32 }

        // vibration: the lines are drawn while it works
        rule.onNodeWithText("обороты в минуту").assertExists()
        // Two layers at alpha 0.4 are the vibration lines being drawn.
        await { layers().count { it["alpha"] == 0.4f } == 2 }
        sensorMode(0)
        click("КАЛИБРОВКА")
        await { vm.sharedUiState.value.detectionModeValue == 0 }

        await { exists("РЕЖИМ СКЛАД") }
        click("КАЛИБРОВКА")
        assertTrue(warned)
        // The store-mode tap adds no command, so only the reset byte and the calibration byte were
        // written.
        assertEquals(listOf(0x0C, 0x0F), sensor.commands.map { it.single().toInt() })
    }
}
