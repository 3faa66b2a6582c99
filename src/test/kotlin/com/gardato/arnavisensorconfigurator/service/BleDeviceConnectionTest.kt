/*
 * Drives BleDeviceConnection against a BAS-type sensor put in range under Robolectric. It covers
 * connection, service discovery, reads, notifications, writes with their reported status, chunked
 * writes and a full firmware update over the OTA characteristic. Each test starts from a
 * connection that has reported isConnected and disconnects it afterwards. Results of reads and
 * notifications arrive asynchronously in the characteristicData map keyed by UUID, so the tests
 * poll with await.
 */
package com.gardato.arnavisensorconfigurator.service

import android.bluetooth.BluetoothManager
import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.gardato.arnavisensorconfigurator.data.BleDeviceCharacteristicWriteStatus
import com.gardato.arnavisensorconfigurator.service.SensorsCharacteristicsUuidService as Uuids
import com.gardato.arnavisensorconfigurator.standin.StandInSensor
import com.gardato.arnavisensorconfigurator.standin.StandInSensors
import com.gardato.arnavisensorconfigurator.standin.basStandIn
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BleDeviceConnectionTest {

    private val context = ApplicationProvider.getApplicationContext<Context>()
    private lateinit var sensor: StandInSensor
    private lateinit var connection: BleDeviceConnection

    @Before
    fun connect() {
        sensor = StandInSensors.putInRange(basStandIn).single()
        connection = BleDeviceConnection(context, device(sensor.address))
        connection.connect()
        await { connection.isConnected.value }
    }

    @After
    fun disconnect() = connection.disconnect()

    @Test
    fun connectsNegotiatesMtuAndDiscoversTheSensorServices() {
        // These hold straight after isConnected turns true, so the connection reports connected
        // only once discovery has finished and the MTU is negotiated to 247.
        assertFalse(connection.isRequestServices.value)
        assertFalse(connection.isConnectionError.value)
        assertEquals(247, connection.mtu)
        assertTrue(connection.isCharacteristicExist(Uuids.BAS_SETTINGS_V2.uuid))
        assertTrue(connection.isCharacteristicExist(Uuids.OTA_CHARACTERISTIC.uuid))
        // The sensor in range is BAS-type, so a BLS characteristic is absent.
        assertFalse(connection.isCharacteristicExist(Uuids.BLS_DATA.uuid))
    }

    @Test
    fun aReadFillsCharacteristicDataAndCanBeDroppedAgain() {
        // A read of a characteristic the device lacks returns false at once. An existing one
        // returns true, and its value arrives later.
        assertFalse(connection.readSingleCharacteristic(Uuids.BLS_DATA.uuid))
        assertTrue(connection.readSingleCharacteristic(Uuids.BAS_SETTINGS.uuid))
        await { connection.characteristicData.value.containsKey(Uuids.BAS_SETTINGS.uuid) }
        assertArrayEquals(sensor.value(Uuids.BAS_SETTINGS), connection.characteristicData.value[Uuids.BAS_SETTINGS.uuid])

        // Removal takes effect synchronously, since it is checked right after the call.
        connection.removeCharacteristicData(Uuids.BAS_SETTINGS.uuid)
        assertFalse(connection.characteristicData.value.containsKey(Uuids.BAS_SETTINGS.uuid))
    }

    @Test
    fun dataNotifiesWhileSubscribed() {
        connection.subscribeCharacteristic(Uuids.BAS_DATA.uuid)
        val measured = byteArrayOf(1, 90, 0, 7, 0, 25, 0, 0)
        await {
            // The update is repeated on every poll, so a value pushed before the subscription
            // takes effect is followed by one that gets delivered.
            sensor.update(Uuids.BAS_DATA, measured)
            connection.characteristicData.value[Uuids.BAS_DATA.uuid]?.contentEquals(measured) == true
        }
    }

    @Test
    fun aWrongPasswordIsRejectedAndTheSettingsPasswordAcceptedEachReported() {
        val statuses = CopyOnWriteArrayList<BleDeviceCharacteristicWriteStatus>()
        // Collects on IO so the status flow is watched while this thread writes and polls. Entries
        // with a null uuid are the cleared state and are skipped. Clearing after each real status
        // lets the next write report as a new value.
        val collector = CoroutineScope(Dispatchers.IO).launch {
            connection.characteristicWriteStatus.collect {
                if (it.uuid != null) {
                    statuses.add(it)
                    connection.clearCharacteristicWriteStatus()
                }
            }
        }
        connection.writeCharacteristic(Uuids.BAS_PASSWORD.uuid, "11111111".toByteArray())
        // The statuses are expected in write order: "11111111" refused, then "00000000" accepted.
        connection.writeCharacteristic(Uuids.BAS_PASSWORD.uuid, "00000000".toByteArray())

        await { statuses.size == 2 }
        collector.cancel()
        assertEquals(
            listOf(
                BleDeviceCharacteristicWriteStatus(Uuids.BAS_PASSWORD.uuid, false),
                BleDeviceCharacteristicWriteStatus(Uuids.BAS_PASSWORD.uuid, true)
            ),
            statuses
        )
    }

    @Test
    fun aChunkedWriteSendsPacketsOfAtMostMaxPacketAndCountsTheBytes() {
        val payload = ByteArray(50) { it.toByte() }

        // Only the first 45 of the 50 bytes are sent, in packets of at most 20: 20 + 20 + 5 = 45,
        // which is also the returned count.
        assertEquals(45, connection.writeCharacteristic(Uuids.BAS_COMNMAND.uuid, payload, 45, 20))
        assertEquals(listOf(20, 20, 5), sensor.commands.map { it.size })
        assertArrayEquals(payload.copyOf(45), sensor.commands.reduce { a, b -> a + b })
    }

    @Test
    fun aFirmwareImageGoesThroughEraseProgramVerifyAndEnd() {
        val ota = OTACommandUtilService()
        // The image bytes change with position, so a frame written at the wrong offset changes the
        // flash contents.
        val image = ByteArray(1000) { (it * 7).toByte() }
        val start = 0x10000
        val fee1 = Uuids.OTA_CHARACTERISTIC.uuid

        // Erases one block at 0x10000 with a synchronous write, then reads and parses the erase
        // answer.
        assertTrue(connection.syncWriteSingleCharacteristic(fee1, ota.getEraseCommand(start, 1)))
        assertTrue(readOta { ota.parseEraseResponse(it) })
        // The MTU is passed to ota before the max packet and frame lengths are taken, as those are
        // computed from it.
        ota.updateMTU(connection.mtu)
        val maxPacket = ota.getSpecificMaxPacketForOTAAlign(connection.mtu)
        // Programming and verifying both walk the image in getProgrammeLength2 steps, each frame
        // addressed start + offset. Each write must report the whole frame as sent.
        for (frame in listOf(ota::getProgrammeCommand2, ota::getVerifyCommand2)) {
            var i = 0
            while (i < image.size) {
                val command = frame(start + i, image, i)
                assertEquals(command.size, connection.writeCharacteristic(fee1, command, command.size, maxPacket))
                i += ota.getProgrammeLength2(image, i)
            }
        }
        // The verify answer is read once after all frames. The end command must then make the
        // sensor report isOtaEnded, and its flash from start must equal the image.
        assertTrue(readOta { ota.parseVerifyResponse(it) })
        assertTrue(connection.writeSingleCharacteristic(fee1, ota.getEndCommand()))

        await { sensor.isOtaEnded }
        assertArrayEquals(image, sensor.flash(start, image.size))
    }

    @Test
    fun noSensorAtTheAddressIsAConnectionError() {
        // Nothing is in range at this address, so the attempt ends in isConnectionError without
        // ever connecting.
        val absent = BleDeviceConnection(context, device("C0:00:00:00:00:99"))
        absent.connect()
        await { absent.isConnectionError.value }
        assertFalse(absent.isConnected.value)
    }

    private fun readOta(parse: (ByteArray) -> Boolean): Boolean {
        val fee1 = Uuids.OTA_CHARACTERISTIC.uuid
        connection.removeCharacteristicData(fee1)
        // The read is retried until it is accepted, then the fresh value is awaited. Removing the
        // old entry first keeps the erase answer from being parsed as the verify answer.
        await { connection.readSingleCharacteristic(fee1) }
        await { connection.characteristicData.value.containsKey(fee1) }
        return parse(connection.characteristicData.value.getValue(fee1))
    }

    private fun device(address: String) =
        context.getSystemService(BluetoothManager::class.java)!!.adapter.getRemoteDevice(address)

    /**
     * Polls every 10 ms and throws IllegalStateException with "timed out" after five seconds.
     */
    private fun await(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 5000
        while (!condition()) {
            check(System.currentTimeMillis() < deadline) { "timed out" }
            Thread.sleep(10)
        }
    }
}
