/*
 * Runs the whole app under Robolectric: it grants permissions, feeds a GPS fix and launches
 * MainActivity. It then waits for seven clickable cards whose text starts with the
 * C0:00:00:00:00:0 address prefix. For each card it opens the sensor and waits for a value that
 * only that sensor's main screen shows. It then goes to settings and back by the tabs, and presses
 * system back to return to the list of seven. Before every test the GPS provider is enabled, a
 * StatisticsServer is started and StandInSensors.putInRange is called, and the server is closed
 * after each test.
 */
package com.gardato.arnavisensorconfigurator

import android.Manifest
import android.app.Application
import android.location.Location
import android.location.LocationManager
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.gardato.arnavisensorconfigurator.service.UserLocationService
import com.gardato.arnavisensorconfigurator.standin.StandInSensors
import com.gardato.arnavisensorconfigurator.standin.StatisticsServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    @get:Rule
    val rule = createEmptyComposeRule()

    private val app = ApplicationProvider.getApplicationContext<Application>()
    private lateinit var server: StatisticsServer

    @Before
    fun standIns() {
        shadowOf(app.getSystemService(LocationManager::class.java)).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        server = StatisticsServer.start()
        StandInSensors.putInRange()
    }

    @After
    fun close() = server.close()

    /**
     * Waits up to ten seconds until any node's text contains the given text.
     */
    private fun awaitText(text: String) =
        rule.waitUntil(10_000) { rule.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty() }

    private fun awaitSevenCards() = rule.waitUntil(10_000) {
        // Exactly seven cards must match, so a lost card or a duplicate left over from navigation
        // keeps the wait from ending.
        rule.onAllNodes(hasClickAction() and hasText("C0:00:00:00:00:0", substring = true)).fetchSemanticsNodes().size == 7
    }

    @Test
    fun theSplashGivesWayToTheListAndEachCardOpensItsSensorUntilBack() {
        shadowOf(app).grantPermissions(
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT
        )
        shadowOf(app.getSystemService(LocationManager::class.java))
            .simulateLocation(Location(LocationManager.GPS_PROVIDER).apply { latitude = 59.93; longitude = 30.31 })
        // Holding the clock keeps the splash from moving on before its title is checked.
        rule.mainClock.autoAdvance = false
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            rule.onNodeWithText("Arnavi Sensor Configurator").assertExists()
            rule.mainClock.autoAdvance = true
            awaitSevenCards()
            // the location was allowed, so the splash asked for a fix, and the one given before the start arrives
            rule.waitForIdle()
            // The fix simulated before launch is the one stored, to within 1e-9.
            assertEquals(59.93, UserLocationService.userLocation.latitude, 1e-9)

            // one value per sensor that only its main screen shows, once connected
            mapOf(1 to "45°", 2 to "87% 3.45 V", 3 to "2048", 4 to "25.0 °C", 5 to "Реле включено", 6 to "87% (3.45 V)", 7 to "21 °C")
                .forEach { (n, value) ->
                    rule.onNode(hasClickAction() and hasText("C0:00:00:00:00:0$n", substring = true)).performScrollTo().performClick()
                    awaitText(value)
                    // back to main from settings leaves no second main beneath it
                    rule.onNodeWithText("Настройки").performClick()
                    rule.onNodeWithText("Текущие данные").performClick()
                    awaitText(value)
                    // System back then closes the sensor, and the wait for seven cards confirms
                    // the list is back before the next card is opened.
                    scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
                    awaitSevenCards()
                }
        }
    }
}
