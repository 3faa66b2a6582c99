// Stand-in for the sensors (BAS, BGS, BLS, BMS, BRS, BTS, HLS), which can't be had here: the GATT
// server side of one sensor. It keeps its characteristics, checks the password against its
// settings, records commands, notifies DATA to subscribers and answers the firmware update (OTA)
// protocol into a flash image. StandInProfile holds what differs per type (see *StandInSensor.kt).
package com.gardato.arnavisensorconfigurator.standin

import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattService
import android.os.ParcelUuid

import com.gardato.arnavisensorconfigurator.service.SensorsCharacteristicsUuidService

import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicInteger

/**
 * What one sensor type serves: its advertisement (manufacturer data, marker byte first), its
 * service with the initial bytes of its characteristics, and what its commands do.
 */
class StandInProfile(
    val name: String,
    val address: String,
    val service: ParcelUuid,
    val advertisement: ByteArray,
    val data: Pair<ParcelUuid, ByteArray>,
    val info: Pair<ParcelUuid, ByteArray>,
    val password: ParcelUuid,
    val settings: Pair<ParcelUuid, ByteArray>,
    val command: ParcelUuid,
    val settingsV2: Pair<ParcelUuid, ByteArray>? = null,
    val passwordOffset: Int = 14,
    val firmwareRevision: String = "1.15",
    val hardwareRevision: String = "2",
    val softwareRevision: String = "1.0",
    val batteryLevel: Int = 87,
    val onCommand: StandInSensor.(ByteArray) -> Unit = {},
)

/**
 * Little-endian bytes of a characteristic: sensorBytes(32) { put(0, 6); putShort(1, 60) }.
 */
fun sensorBytes(size: Int, fill: ByteBuffer.() -> Unit): ByteArray {
    return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN).apply(fill).array()
}

fun ByteBuffer.put(index: Int, value: Int): ByteBuffer = put(index, value.toByte())

fun ByteBuffer.putText(index: Int, text: String): ByteBuffer {
    text.toByteArray().forEachIndexed { i, b -> put(index + i, b) }
    return this
}

class StandInSensor(val profile: StandInProfile) {

    val address: String get() = profile.address

    /** What each COMMAND write brought, in order. */
    val commands: MutableList<ByteArray> = CopyOnWriteArrayList()

    var rssi = -60

    /** True once the firmware update ended with its END command. */
    @Volatile var isOtaEnded = false
        private set

    /** Reads of the OTA characteristic whose answer the app has been handed (an image-info exchange ends with one). */
    val otaReads = AtomicInteger()

    private val values = ConcurrentHashMap<UUID, ByteArray>()
    private val listeners = CopyOnWriteArrayList<(UUID, ByteArray) -> Unit>()

    private val flash = ByteArray(FLASH_SIZE) { ERASED }
    private var otaResponse = byteArrayOf()
    private var isVerifyOk = true

    init {
        listOfNotNull(profile.data, profile.info, profile.settings, profile.settingsV2).forEach { (uuid, bytes) ->
            values[uuid.uuid] = bytes.copyOf()
        }
        values[SensorsCharacteristicsUuidService.SENSOR_FIRMWARE_REVISION.uuid] = profile.firmwareRevision.toByteArray()
        values[SensorsCharacteristicsUuidService.SENSOR_HARDWARE_REVISION.uuid] = profile.hardwareRevision.toByteArray()
        values[SensorsCharacteristicsUuidService.SENSOR_SOFTWARE_REVISION.uuid] = profile.softwareRevision.toByteArray()
        values[SensorsCharacteristicsUuidService.SENSOR_BATTERY_INFORMATION_SERVICE.uuid] = byteArrayOf(profile.batteryLevel.toByte())
    }

    /** The stored bytes of a characteristic (null if it holds none). */
    fun value(characteristic: ParcelUuid): ByteArray? = values[characteristic.uuid]?.copyOf()

    /** Stores new bytes, as the sensor's own measurement would; subscribers get a notification. */
    fun update(characteristic: ParcelUuid, value: ByteArray) {
        values[characteristic.uuid] = value.copyOf()
        listeners.forEach { it(characteristic.uuid, value.copyOf()) }
    }

    /** length bytes of the flash from address, as the firmware update left them. */
    fun flash(address: Int, length: Int): ByteArray = synchronized(flash) { flash.copyOfRange(address, address + length) }

    internal fun addListener(listener: (UUID, ByteArray) -> Unit) = listeners.add(listener)

    internal fun removeListener(listener: (UUID, ByteArray) -> Unit) = listeners.remove(listener)

    internal fun read(uuid: UUID): ByteArray {
        if (uuid == SensorsCharacteristicsUuidService.OTA_CHARACTERISTIC.uuid) {
            return synchronized(flash) { otaResponse.copyOf() }
        }
        return values[uuid]?.copyOf() ?: byteArrayOf()
    }

    /** Handles one write and returns its GATT status. */
    internal fun write(uuid: UUID, value: ByteArray): Int {
        when (uuid) {
            profile.password.uuid -> {
                val settings = values.getValue(profile.settings.first.uuid)
                val expected = settings.copyOfRange(profile.passwordOffset, profile.passwordOffset + PASSWORD_SIZE)
                if (!value.contentEquals(expected)) {
                    return BluetoothGatt.GATT_INSUFFICIENT_AUTHENTICATION
                }
                values[uuid] = value.copyOf()
            }
            profile.command.uuid -> {
                commands.add(value.copyOf())
                profile.onCommand(this, value)
            }
            SensorsCharacteristicsUuidService.OTA_CHARACTERISTIC.uuid -> otaWrite(value)
            else -> values[uuid] = value.copyOf()
        }
        return BluetoothGatt.GATT_SUCCESS
    }

    /** A fresh set of the GATT services, as one connection discovers them. */
    internal fun services(): List<BluetoothGattService> {
        val read = BluetoothGattCharacteristic.PROPERTY_READ
        val write = BluetoothGattCharacteristic.PROPERTY_WRITE
        val sensor = service(
            profile.service.uuid,
            profile.data.first to (read or BluetoothGattCharacteristic.PROPERTY_NOTIFY),
            profile.info.first to read,
            profile.password to write,
            profile.settings.first to (read or write),
            profile.command to (write or BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE),
        )
        profile.settingsV2?.let { sensor.addCharacteristic(characteristic(it.first, read or write)) }
        return listOf(
            sensor,
            service(
                DEVICE_INFORMATION_SERVICE,
                SensorsCharacteristicsUuidService.SENSOR_FIRMWARE_REVISION to read,
                SensorsCharacteristicsUuidService.SENSOR_HARDWARE_REVISION to read,
                SensorsCharacteristicsUuidService.SENSOR_SOFTWARE_REVISION to read,
            ),
            service(BATTERY_SERVICE, SensorsCharacteristicsUuidService.SENSOR_BATTERY_INFORMATION_SERVICE to read),
            service(
                SensorsCharacteristicsUuidService.OTA_SERVICE.uuid,
                SensorsCharacteristicsUuidService.OTA_CHARACTERISTIC to
                    (read or BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE),
            ),
        )
    }

    /**
     * The OTA frames: [command, length, address / 16 (LE 16 bit), ...]. INFO (0x84) answers the
     * image info, ERASE (0x81) erases blocks, PROGRAM (0x80) writes and VERIFY (0x82) compares
     * image bytes, END (0x83) ends the update. A read of the characteristic gives the answer:
     * [0] after a good erase or verify.
     */
    private fun otaWrite(frame: ByteArray) = synchronized(flash) {
        val command = frame[0].toInt() and 0xFF
        val address = if (frame.size >= 4) ((frame[2].toInt() and 0xFF) or (frame[3].toInt() and 0xFF shl 8)) * ADDRESS_BASE else 0
        when (command) {
            OTA_INFO -> otaResponse = sensorBytes(20) {
                put(0, 1) // image A
                putInt(1, 0)
                putShort(5, BLOCK_SIZE.toShort())
                put(7, 0x83) // CH583
            }
            OTA_ERASE -> {
                val end = address + ((frame[4].toInt() and 0xFF) or (frame[5].toInt() and 0xFF shl 8)) * BLOCK_SIZE
                isVerifyOk = true
                otaResponse = if (end <= FLASH_SIZE) {
                    flash.fill(ERASED, address, end)
                    byteArrayOf(0)
                } else {
                    byteArrayOf(1)
                }
            }
            OTA_PROGRAM -> frame.copyInto(flash, address, 4, 4 + (frame[1].toInt() and 0xFF))
            OTA_VERIFY -> {
                val length = frame[1].toInt() and 0xFF
                if (!frame.copyOfRange(4, 4 + length).contentEquals(flash.copyOfRange(address, address + length))) {
                    isVerifyOk = false
                }
                otaResponse = byteArrayOf(if (isVerifyOk) 0 else 1)
            }
            OTA_END -> isOtaEnded = true
        }
    }

    private fun service(uuid: UUID, vararg characteristics: Pair<ParcelUuid, Int>): BluetoothGattService {
        val service = BluetoothGattService(uuid, BluetoothGattService.SERVICE_TYPE_PRIMARY)
        characteristics.forEach { (characteristic, properties) -> service.addCharacteristic(characteristic(characteristic, properties)) }
        return service
    }

    private fun characteristic(uuid: ParcelUuid, properties: Int): BluetoothGattCharacteristic {
        val permissions = BluetoothGattCharacteristic.PERMISSION_READ or BluetoothGattCharacteristic.PERMISSION_WRITE
        val characteristic = BluetoothGattCharacteristic(uuid.uuid, properties, permissions)
        if (properties and BluetoothGattCharacteristic.PROPERTY_NOTIFY != 0) {
            characteristic.addDescriptor(BluetoothGattDescriptor(CLIENT_CHARACTERISTIC_CONFIG, permissions))
        }
        return characteristic
    }

    companion object {
        val CLIENT_CHARACTERISTIC_CONFIG: UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb")
        private val DEVICE_INFORMATION_SERVICE = UUID.fromString("0000180a-0000-1000-8000-00805f9b34fb")
        private val BATTERY_SERVICE = UUID.fromString("0000180f-0000-1000-8000-00805f9b34fb")
        private const val PASSWORD_SIZE = 8
        private const val FLASH_SIZE = 0x80000
        private const val BLOCK_SIZE = 4096
        private const val ADDRESS_BASE = 16
        private const val ERASED = 0xFF.toByte()
        private const val OTA_PROGRAM = 0x80
        private const val OTA_ERASE = 0x81
        private const val OTA_VERIFY = 0x82
        private const val OTA_END = 0x83
        private const val OTA_INFO = 0x84
    }
}
