// Stand-in sensors' entry point for tests and the start harness: puts sensors in range of the
// Robolectric Bluetooth adapter (their advertisements reach its LE scanner, their GATT servers
// answer connectGatt through ShadowStandInBluetoothGatt) and keeps them, by address, for the
// test to look at. Each test (each new application) starts with none in range.
package com.gardato.arnavisensorconfigurator.standin

import android.app.Application
import android.bluetooth.BluetoothManager
import android.bluetooth.le.ScanRecord
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.os.SystemClock

import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBluetoothDevice
import org.robolectric.shadows.ShadowBluetoothLeScanner

object StandInSensors {

    /** One sensor of each type. */
    val ALL: List<StandInProfile>
        get() = listOf(basStandIn, bgsStandIn, blsStandIn, bmsStandIn, brsStandIn, btsStandIn, hlsStandIn)

    private val sensors = ConcurrentHashMap<String, StandInSensor>()
    @Volatile private var binder = newBinder()
    private var application: Application? = null

    /**
     * Switches Bluetooth on and puts the sensors in range: each advertises to the LE scanner (to
     * scans already running, too) and accepts connections. Returns them in the given order.
     */
    fun putInRange(vararg profiles: StandInProfile = ALL.toTypedArray()): List<StandInSensor> {
        startTest()
        val adapter = RuntimeEnvironment.getApplication().getSystemService(BluetoothManager::class.java)!!.adapter
        shadowOf(adapter).setEnabled(true)
        val scanner = Shadow.extract<ShadowBluetoothLeScanner>(adapter.bluetoothLeScanner)
        return profiles.map { profile ->
            val sensor = StandInSensor(profile)
            sensors[profile.address] = sensor
            val device = adapter.getRemoteDevice(profile.address)
            Shadow.extract<ShadowBluetoothDevice>(device).setName(profile.name)
            val record = ScanRecord.parseFromBytes(advertisingBytes(profile))
            val result = ScanResult(device, record, sensor.rssi, SystemClock.elapsedRealtimeNanos())
            scanner.addScanResult(result)
            scanner.activeScans
                .filter { scan -> scan.scanFilters().isNullOrEmpty() || scan.scanFilters().any { it.matches(result) } }
                .forEach { scan -> scan.scanCallback()?.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result) }
            sensor
        }
    }

    /** The sensor in range at this address, or null. */
    fun sensor(address: String): StandInSensor? {
        startTest()
        return sensors[address]
    }

    internal fun post(task: () -> Unit) {
        binder.execute {
            try {
                task()
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }
    }

    /** A new test (Robolectric gives each its own application): what the last one left goes. */
    @Synchronized
    private fun startTest() {
        val current = RuntimeEnvironment.getApplication()
        if (current !== application) {
            application = current
            sensors.clear()
            val previous = binder
            binder = newBinder()
            previous.shutdownNow()
        }
    }

    private fun newBinder(): ExecutorService = Executors.newSingleThreadExecutor { task ->
        Thread(task, "stand-in binder").apply { isDaemon = true }
    }

    /** Flags, complete name, the 128-bit service UUID and the manufacturer data. */
    private fun advertisingBytes(profile: StandInProfile): ByteArray {
        val name = profile.name.toByteArray()
        val manufacturer = byteArrayOf(0xFF.toByte(), 0xFF.toByte()) + profile.advertisement
        return byteArrayOf(2, 0x01, 0x06) +
            byteArrayOf((name.size + 1).toByte(), 0x09) + name +
            byteArrayOf(17, 0x07) + uuidBytes(profile.service.uuid) +
            byteArrayOf((manufacturer.size + 1).toByte(), 0xFF.toByte()) + manufacturer
    }

    private fun uuidBytes(uuid: UUID): ByteArray {
        val bytes = ByteArray(16)
        for (i in 0 until 8) {
            bytes[i] = (uuid.leastSignificantBits shr (8 * i)).toByte()
            bytes[8 + i] = (uuid.mostSignificantBits shr (8 * i)).toByte()
        }
        return bytes
    }
}
