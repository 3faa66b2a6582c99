/*
 * Checks the BAS view model without any UI. connect() fills sharedUiState from the sensor
 * BasTestSupport puts in range, and the first read sends one statistics record to the server.
 * Password writes set the confirmation state, and commands and a new password show up in the
 * sensor's recorded commands and settings bytes. Each test waits on state flags because reads and
 * writes finish off the calling thread.
 */
package com.gardato.arnavisensorconfigurator.bas

import com.gardato.arnavisensorconfigurator.data.BleDeviceConnectionState
import com.gardato.arnavisensorconfigurator.service.SensorsCharacteristicsUuidService as Uuids
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BasViewModelTest : BasTestSupport() {

    @Test
    fun connectingKeepsTheSharedStateOfTheSensor() {
        connect()
        // awaitFirstRead does not wait for the signal strength, so it is awaited separately before
        // the state is copied.
        await { vm.sharedUiState.value.sensorSigValue != 0 }
        val state = vm.sharedUiState.value
        assertEquals(BleDeviceConnectionState.CONNECTED, state.connectionState)
        assertEquals(sensor.address, state.sensorAddress)
        assertEquals(listOf(1, 45, 120, 24.0, 6, 1), listOf(state.stateValue, state.angleValue, state.revoValue, state.tempValue, state.detectionModeValue, state.protocolValue))
        assertEquals(listOf(60, 30, 5000, 0, 2), listOf(state.upThrValue, state.downThrValue, state.delayOnValue, state.delayOffValue, state.filteringValue))
        assertEquals(listOf(12, 340, 25, 864000, 5000, 1200, 0), listOf(state.restartsCount, state.connectionsCount, state.authsCount, state.workTime, state.rawCounter, state.useCounter, state.errorValue))
        // The battery voltage is the raw 883 divided by 256, about 3.449 V, compared with a
        // tolerance.
        assertEquals(883 / 256.0, state.sensorBatValue, 1e-6)
        assertEquals(listOf(87, 1.5, -60), listOf(state.sensorBatPercentValue, state.sensorFwValue, state.sensorSigValue))
        assertTrue(state.isSettingsV2Supported)
        assertEquals(listOf(1, 1), listOf(state.advIntervalValue, state.advPowerValue))
    }

    @Test
    fun oneStatisticsRecordReachesTheServer() {
        connect()
        // The keys are compared with the same state checked above; bat is 883/256 = 3.44921875
        // written out in full.
        val record = server.records(sensor.address, count = 1).single()
        assertEquals(
            listOf("3.44921875", "1.5", "1", "1", "24.0", "45", "120", "864000", "12", "340", "25", "2", "5000", "6", "0"),
            listOf("bat", "fws", "cdt", "vo1", "vo2", "vo3", "vo4", "tow", "cor", "coc", "coa", "cof", "cnt", "vof", "err").map { record[it] }
        )
        // later readings send nothing more
        vm.refreshInfoData()
        await { vm.sharedUiState.value.isInfoReceived == true }
        // Asking for two records within one second still returns one, so refreshInfoData sends no
        // second record.
        assertEquals(1, server.records(sensor.address, count = 2, timeoutMillis = 1_000).size)
    }

    @Test
    fun thePasswordWriteSetsThePasswordStateAndCommandsReachTheSensor() {
        connect()
        vm.auth("11111111")
        // A wrong password sets isPasswordConfirmed to false and leaves the popup status at false.
        await { vm.sharedUiState.value.isPasswordConfirmed == false }
        assertEquals(false, vm.sharedUiState.value.passwordConfirmedPopupStatus)
        vm.auth("00000000")
        await { vm.sharedUiState.value.isPasswordConfirmed == true }

        for (command in listOf(vm::autoCalibrateCommand, vm::resetRevo, vm::resetAngle)) {
            // The flag is cleared before each command, so the await below sees that command's send
            // and not the previous one.
            vm.clearCommandSentFlag()
            command()
            await { vm.sharedUiState.value.isCommandSent == true }
        }
        // The sensor records each command as a single byte, in the order sent.
        assertEquals(listOf(0x0F, 0x0C, 0x0B), sensor.commands.map { it.single().toInt() })
        // a command drops the cached settings, which are read again
        await { vm.sharedUiState.value.isSettingsReceived == true }
        // The re-read shows angle 0 after resetAngle, where the connect read showed 45.
        assertEquals(0, vm.sharedUiState.value.angleValue)
    }

    @Test
    fun aNewPasswordIsWrittenToTheSensorAndSentToTheServer() {
        connect()
        vm.auth("00000000")
        await { vm.sharedUiState.value.isPasswordConfirmed == true }
        vm.changePassword("12345678")
        await { vm.sharedUiState.value.isSettingsUpdated == true }
        // The new password sits as ASCII at bytes 14 to 21 of BAS_SETTINGS.
        assertEquals("12345678", String(sensor.value(Uuids.BAS_SETTINGS)!!.copyOfRange(14, 22)))
        // It also reaches the server in the second record, the one carrying a pos field.
        assertEquals("12345678", server.records(sensor.address, count = 2).first { "pos" in it }["pos"])
    }

    @Test
    fun aSensorOutOfRangeIsAConnectionError() {
        // Nothing was put in range at this address, so connect ends in CONNECTION_ERROR.
        vm.connect(app.getSystemService(android.bluetooth.BluetoothManager::class.java)!!.adapter.getRemoteDevice("C0:00:00:00:00:99"))
        await { vm.sharedUiState.value.connectionState == BleDeviceConnectionState.CONNECTION_ERROR }
    }
}
