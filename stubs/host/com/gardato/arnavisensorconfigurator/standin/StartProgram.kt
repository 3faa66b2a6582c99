// Start harness (not a test): runs the program, MainActivity, under Robolectric with the stand-ins
// (one sensor of each type in range, the statistics replacement, the location and AppMetrica
// stand-ins) and prints what the screen shows as it goes from the splash to the device list.
// Run it with: mvn -B -q test -Dtest=StartProgram -Dsurefire.failIfNoSpecifiedTests=false
package com.gardato.arnavisensorconfigurator.standin

import android.Manifest
import android.app.Application
import android.location.Location
import android.location.LocationManager
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.gardato.arnavisensorconfigurator.MainActivity
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StartProgram {

    @get:Rule
    val rule = createEmptyComposeRule()

    @Test
    fun run() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        // The user has allowed location and Bluetooth, and location is on.
        shadowOf(app).grantPermissions(
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT
        )
        val locations = shadowOf(app.getSystemService(LocationManager::class.java))
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        locations.simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 55.7558; longitude = 37.6173
        })
        val server = StatisticsServer.start()
        StandInSensors.putInRange()
        // The clock stands still until the first screen, the splash, has been printed.
        rule.mainClock.autoAdvance = false
        ActivityScenario.launch(MainActivity::class.java).use {
            var last = screen().also { println("--- screen ---\n$it") }
            rule.mainClock.autoAdvance = true
            val deadline = System.currentTimeMillis() + 20_000
            while (System.currentTimeMillis() < deadline) {
                rule.waitForIdle()
                val shown = screen()
                if (shown != last) println("--- screen ---\n$shown").also { last = shown }
                if (shown.lines().count { "C0:00:00:00:00:0" in it } == 7) break
                Thread.sleep(100)
            }
        }
        server.close()
    }

    /** The texts and content descriptions on screen, one node a line. */
    private fun screen(): String = rule.onAllNodes(isRoot()).fetchSemanticsNodes().flatMap { root ->
        generateSequence(listOf(root)) { level -> level.flatMap { it.children }.ifEmpty { null } }.flatten()
    }.mapNotNull { node ->
        val texts = node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
            node.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty().map { "[$it]" }
        texts.joinToString(" ").ifBlank { null }
    }.joinToString("\n")
}
