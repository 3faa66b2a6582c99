package com.gardato.arnavisensorconfigurator.bas

import android.app.Application
import android.bluetooth.BluetoothManager
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import com.gardato.arnavisensorconfigurator.service.LocalStorageService
import com.gardato.arnavisensorconfigurator.service.SensorsCharacteristicsUuidService as Uuids
import com.gardato.arnavisensorconfigurator.sharedModel.BasSharedViewModel
import com.gardato.arnavisensorconfigurator.standin.StandInSensor
import com.gardato.arnavisensorconfigurator.standin.StandInSensors
import com.gardato.arnavisensorconfigurator.standin.StatisticsServer
import com.gardato.arnavisensorconfigurator.standin.basStandIn
import org.junit.After
import org.junit.Before
import org.junit.Rule

/** The BAS stand-in in range, the statistics replacement, and a view model that can connect to it. */
abstract class BasTestSupport {

    @get:Rule
    val rule = createAndroidComposeRule<ComponentActivity>()

    lateinit var sensor: StandInSensor
    lateinit var server: StatisticsServer
    lateinit var vm: BasSharedViewModel
    private val store = ViewModelStore()
    val app: Application get() = rule.activity.application

    val device get() = app.getSystemService(BluetoothManager::class.java)!!.adapter.getRemoteDevice(sensor.address)

    @Before
    fun standIn() {
        server = StatisticsServer.start()
        LocalStorageService.loadSettings(rule.activity)
        sensor = StandInSensors.putInRange(basStandIn).single()
        vm = ViewModelProvider(store, ViewModelProvider.AndroidViewModelFactory(app))[BasSharedViewModel::class.java]
    }

    @After
    fun close() {
        // the statistics record of this connection lands here, not in the next test's server
        if (vm.isAnalyticsDataSent) server.records(sensor.address, count = 1)
        store.clear()
        server.close()
    }

    /** The stand-in's detection mode, as if it had been set before the app connects. */
    fun sensorMode(mode: Int) {
        sensor.update(Uuids.BAS_SETTINGS, sensor.value(Uuids.BAS_SETTINGS)!!.also { it[0] = mode.toByte() })
    }

    fun await(timeoutMillis: Long = 10_000, condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + timeoutMillis
        while (!condition()) {
            check(System.currentTimeMillis() < deadline) { "timed out: ${vm.sharedUiState.value}" }
            rule.waitForIdle()
            Thread.sleep(10)
        }
    }

    /** Clicks a node with this text, scrolled into view first. */
    fun click(text: String) {
        rule.onNodeWithText(text).performScrollTo().performClick()
    }

    fun connect() {
        vm.connect(device)
        awaitFirstRead()
    }

    /** The first read, off the main thread, ends with the battery and the settings V2 check. */
    fun awaitFirstRead() = await {
        vm.sharedUiState.value.let { it.isSettingsReceived == true && it.isInfoReceived == true && it.sensorBatPercentValue != 0 && it.isSettingsV2Supported }
    }
}
