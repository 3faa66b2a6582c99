// Stand-in for the phone's GATT client link to a sensor: a Robolectric shadow of BluetoothGatt
// (registered in src/test/resources/robolectric.properties) that connects to the StandInSensor
// in range at the device's address and delivers every callback later, on a background thread,
// as the phone's binder thread would. Robolectric's own ShadowBluetoothGatt answers at once on
// the caller's thread and serves no sensor.
package com.gardato.arnavisensorconfigurator.standin

import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattService
import android.bluetooth.BluetoothProfile
import android.bluetooth.BluetoothStatusCodes
import android.os.Build

import com.gardato.arnavisensorconfigurator.service.SensorsCharacteristicsUuidService

import java.util.UUID
import java.util.concurrent.CopyOnWriteArraySet

import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowBluetoothGatt

/**
 * Once the posted connection callback runs, the shadow holds the sensor and registers its
 * notification listener; until then, and after disconnect or close, most requests return false or
 * a not-connected status. Services exist only after a discovery callback, so a notification
 * reaches the app only for a characteristic found among them whose client configuration descriptor
 * was last written with something other than the disable value. Each callback is posted through
 * StandInSensors and is dropped if close has run first.
 */
@Implements(BluetoothGatt::class)
class ShadowStandInBluetoothGatt : ShadowBluetoothGatt() {

    @RealObject
    private lateinit var gatt: BluetoothGatt

    @Volatile private var sensor: StandInSensor? = null
    @Volatile private var isClosed = false
    private var services: List<BluetoothGattService> = emptyList()
    private val subscribed = CopyOnWriteArraySet<UUID>()
    private val notificationListener: (UUID, ByteArray) -> Unit = { uuid, value ->
        if (uuid in subscribed) {
            val characteristic = findCharacteristic(uuid)
            if (characteristic != null) {
                deliver { onCharacteristicChanged(gatt, characteristic, value) }
            }
        }
    }

    /** connectGatt hands the callback over here: the connection starts, as on a phone. */
    override fun setGattCallback(bluetoothGattCallback: BluetoothGattCallback?) {
        super.setGattCallback(bluetoothGattCallback)
        if (bluetoothGattCallback != null) {
            connect()
        }
    }

    @Implementation
    override fun connect(): Boolean {
        isClosed = false
        val sensor = StandInSensors.sensor(gatt.device.address)
        deliver {
            if (sensor == null) {
                onConnectionStateChange(gatt, GATT_ERROR, BluetoothProfile.STATE_DISCONNECTED)
            } else {
                this@ShadowStandInBluetoothGatt.sensor = sensor
                sensor.addListener(notificationListener)
                onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED)
            }
        }
        return true
    }

    @Implementation
    override fun disconnect() {
        dropSensor() ?: return
        deliver { onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED) }
    }

    @Implementation
    override fun close() {
        isClosed = true
        dropSensor()
        super.close()
    }

    @Implementation
    override fun requestMtu(mtu: Int): Boolean {
        if (sensor == null) return false
        deliver { onMtuChanged(gatt, minOf(mtu, SENSOR_MTU), BluetoothGatt.GATT_SUCCESS) }
        return true
    }

    @Implementation
    override fun discoverServices(): Boolean {
        val sensor = sensor ?: return false
        deliver {
            services = sensor.services()
            onServicesDiscovered(gatt, BluetoothGatt.GATT_SUCCESS)
        }
        return true
    }

    @Implementation
    override fun getServices(): List<BluetoothGattService> = services

    @Implementation
    override fun getService(uuid: UUID): BluetoothGattService? = services.firstOrNull { it.uuid == uuid }

    @Implementation
    override fun setCharacteristicNotification(characteristic: BluetoothGattCharacteristic, enable: Boolean): Boolean {
        // This only reports whether a sensor is attached and records nothing. On Android, this
        // call turns on local delivery of a characteristic's notifications; here, delivery depends
        // only on the descriptor write.
        return sensor != null
    }

    @Implementation(minSdk = Build.VERSION_CODES.TIRAMISU)
    override fun writeDescriptor(descriptor: BluetoothGattDescriptor, value: ByteArray): Int {
        if (sensor == null) return BluetoothStatusCodes.ERROR_DEVICE_NOT_CONNECTED
        if (descriptor.uuid == StandInSensor.CLIENT_CHARACTERISTIC_CONFIG) {
            val uuid = descriptor.characteristic.uuid
            if (value.contentEquals(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE)) subscribed.remove(uuid) else subscribed.add(uuid)
        }
        deliver { onDescriptorWrite(gatt, descriptor, BluetoothGatt.GATT_SUCCESS) }
        return BluetoothStatusCodes.SUCCESS
    }

    @Implementation
    @Suppress("DEPRECATION")
    override fun writeDescriptor(descriptor: BluetoothGattDescriptor): Boolean {
        return writeDescriptor(descriptor, descriptor.value ?: byteArrayOf()) == BluetoothStatusCodes.SUCCESS
    }

    @Implementation
    @Suppress("DEPRECATION")
    override fun readCharacteristic(characteristic: BluetoothGattCharacteristic): Boolean {
        val sensor = sensor ?: return false
        if (characteristic.properties and BluetoothGattCharacteristic.PROPERTY_READ == 0) return false
        deliver {
            val value = sensor.read(characteristic.uuid)
            characteristic.value = value
            onCharacteristicRead(gatt, characteristic, value, BluetoothGatt.GATT_SUCCESS)
            if (characteristic.uuid == SensorsCharacteristicsUuidService.OTA_CHARACTERISTIC.uuid) sensor.otaReads.incrementAndGet()
        }
        return true
    }

    @Implementation(minSdk = Build.VERSION_CODES.TIRAMISU)
    override fun writeCharacteristic(characteristic: BluetoothGattCharacteristic, value: ByteArray, writeType: Int): Int {
        val sensor = sensor ?: return BluetoothStatusCodes.ERROR_DEVICE_NOT_CONNECTED
        val property = if (writeType == BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE) {
            BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE
        } else {
            BluetoothGattCharacteristic.PROPERTY_WRITE
        }
        if (characteristic.properties and property == 0) return BluetoothStatusCodes.ERROR_GATT_WRITE_NOT_ALLOWED
        val bytes = value.copyOf()
        deliver { onCharacteristicWrite(gatt, characteristic, sensor.write(characteristic.uuid, bytes)) }
        return BluetoothStatusCodes.SUCCESS
    }

    @Implementation
    @Suppress("DEPRECATION")
    override fun writeCharacteristic(characteristic: BluetoothGattCharacteristic): Boolean {
        val value = characteristic.value ?: return false
        return writeCharacteristic(characteristic, value, characteristic.writeType) == BluetoothStatusCodes.SUCCESS
    }

    @Implementation
    override fun readRemoteRssi(): Boolean {
        val sensor = sensor ?: return false
        deliver { onReadRemoteRssi(gatt, sensor.rssi, BluetoothGatt.GATT_SUCCESS) }
        return true
    }

    private fun dropSensor(): StandInSensor? {
        val sensor = sensor ?: return null
        this.sensor = null
        subscribed.clear()
        sensor.removeListener(notificationListener)
        return sensor
    }

    private fun findCharacteristic(uuid: UUID): BluetoothGattCharacteristic? {
        return services.firstNotNullOfOrNull { it.getCharacteristic(uuid) }
    }

    /** Runs a callback on the binder thread, unless the app closed this GATT meanwhile. */
    private fun deliver(call: BluetoothGattCallback.() -> Unit) {
        StandInSensors.post {
            val callback = gattCallback
            if (!isClosed && callback != null) callback.call()
        }
    }

    companion object {
        private const val GATT_ERROR = 133
        private const val SENSOR_MTU = 247
    }
}
