package com.gardato.arnavisensorconfigurator.service

import android.annotation.SuppressLint
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothProfile
import android.content.Context
import android.os.Build
import android.util.Log

import com.gardato.arnavisensorconfigurator.data.BleDeviceCharacteristicWriteStatus

import java.util.UUID
import java.util.concurrent.CompletableFuture
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.TimeUnit

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull

/**
 * One GATT connection to a sensor. Android runs one GATT operation at a time: reads and RSSI
 * requests are refused while another operation runs (callers retry), UI writes wait in a queue,
 * and the blocking OTA writes wait for their turn and for their own result.
 */
@SuppressLint("MissingPermission")
class BleDeviceConnection(private val context: Context, bluetoothDevice: BluetoothDevice) {

    val currentDevice: BluetoothDevice = bluetoothDevice

    private val _characteristicData = MutableStateFlow(emptyMap<UUID, ByteArray>())
    val characteristicData: StateFlow<Map<UUID, ByteArray>> = _characteristicData

    private val _characteristicWriteStatus = MutableStateFlow(BleDeviceCharacteristicWriteStatus())
    val characteristicWriteStatus: StateFlow<BleDeviceCharacteristicWriteStatus> = _characteristicWriteStatus

    private val _isConnectionError = MutableStateFlow(false)
    val isConnectionError: StateFlow<Boolean> = _isConnectionError

    private val _isRequestServices = MutableStateFlow(false)
    val isRequestServices: StateFlow<Boolean> = _isRequestServices

    private val _isConnected = MutableStateFlow(false)
    val isConnected: StateFlow<Boolean> = _isConnected

    private val _bluetoothDeviceRssi = MutableStateFlow(0)
    val bluetoothDeviceRssi: StateFlow<Int> = _bluetoothDeviceRssi

    var mtu: Int = DEFAULT_MTU
        private set

    // While set (OTA loading), queued UI writes wait, so that only the OTA steps use the link.
    private var isSingleReadWrite: Boolean = false

    private var gatt: BluetoothGatt? = null
    // Set by disconnect(): what the closed connection still reports is not emitted.
    @Volatile private var isClosed = false

    private val operationLock = Object()
    private var isGattBusy = false
    private val operationQueue = ConcurrentLinkedQueue<() -> Boolean>()
    @Volatile private var pendingWrite: CompletableFuture<Int>? = null
    @Volatile private var pendingWriteCallback: (() -> Unit)? = null
    private val callbackScope = CoroutineScope(Dispatchers.IO)

    private val gattCallback = object : BluetoothGattCallback() {
        override fun onConnectionStateChange(gatt: BluetoothGatt, status: Int, newState: Int) {
            if (isClosed) return
            if (AppInfoService.isDebug) {
                Log.d(AppInfoService.applicationId, "[${currentDevice.address}] state $newState, status $status")
            }
            if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
                _isConnectionError.value = false
                _isRequestServices.value = true
                operationQueue.add { gatt.requestMtu(REQUEST_MTU) }
                operationQueue.add { gatt.discoverServices() }
                runQueue()
            } else {
                // Any drop that disconnect() did not ask for is a connection error.
                resetOperations()
                _isRequestServices.value = false
                _isConnected.value = false
                _isConnectionError.value = true
                gatt.close()
                this@BleDeviceConnection.gatt = null
            }
        }

        override fun onMtuChanged(gatt: BluetoothGatt, mtu: Int, status: Int) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                this@BleDeviceConnection.mtu = mtu
            }
            finishOperation()
        }

        override fun onServicesDiscovered(gatt: BluetoothGatt, status: Int) {
            _isConnected.value = status == BluetoothGatt.GATT_SUCCESS
            _isRequestServices.value = false
            finishOperation()
        }

        override fun onCharacteristicRead(
            gatt: BluetoothGatt,
            characteristic: BluetoothGattCharacteristic,
            value: ByteArray,
            status: Int
        ) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                putCharacteristicData(characteristic.uuid, value)
            }
            finishOperation()
        }

        @Deprecated("Android 12 and older")
        override fun onCharacteristicRead(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic, status: Int) {
            onCharacteristicRead(gatt, characteristic, characteristic.value ?: byteArrayOf(), status)
        }

        override fun onCharacteristicChanged(
            gatt: BluetoothGatt,
            characteristic: BluetoothGattCharacteristic,
            value: ByteArray
        ) {
            putCharacteristicData(characteristic.uuid, value)
        }

        @Deprecated("Android 12 and older")
        override fun onCharacteristicChanged(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic) {
            putCharacteristicData(characteristic.uuid, characteristic.value ?: byteArrayOf())
        }

        override fun onCharacteristicWrite(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic, status: Int) {
            val waiter = pendingWrite
            val callback = pendingWriteCallback
            pendingWrite = null
            pendingWriteCallback = null
            if (callback != null && status == BluetoothGatt.GATT_SUCCESS) {
                // The callback reads again and waits for it: never on this callback thread.
                callbackScope.launch { callback() }
            }
            if (waiter == null) {
                _characteristicWriteStatus.value =
                    BleDeviceCharacteristicWriteStatus(characteristic.uuid, status == BluetoothGatt.GATT_SUCCESS)
                // A later write (queued now or only after this callback) would replace this status
                // before its collector saw it: the GATT stays claimed until the status is cleared
                // (or five seconds have passed).
                callbackScope.launch {
                    withTimeoutOrNull(STATUS_TIMEOUT_MS) { _characteristicWriteStatus.first { it.uuid == null } }
                    if (this@BleDeviceConnection.gatt === gatt) finishOperation()
                }
                return
            }
            finishOperation()
            waiter?.complete(status)
        }

        override fun onDescriptorWrite(gatt: BluetoothGatt, descriptor: BluetoothGattDescriptor, status: Int) {
            finishOperation()
        }

        override fun onReadRemoteRssi(gatt: BluetoothGatt, rssi: Int, status: Int) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                _bluetoothDeviceRssi.value = rssi
            }
            finishOperation()
        }
    }

    fun connect() {
        isClosed = false
        gatt = currentDevice.connectGatt(context, false, gattCallback, BluetoothDevice.TRANSPORT_LE)
        if (gatt == null) {
            _isConnectionError.value = true
        }
    }

    fun disconnect() {
        isClosed = true
        val gatt = gatt ?: return
        this.gatt = null
        resetOperations()
        gatt.disconnect()
        gatt.close()
    }

    /**
     * Closes the connection without any further emission (the caller drops it after an error).
     */
    fun setStatusSuspended() {
        disconnect()
    }

    /**
     * The sensor has switched into its OTA mode: its services are requested again.
     */
    fun setServicesStatusInOTAMode() {
        val gatt = gatt ?: return
        _isRequestServices.value = true
        operationQueue.add { gatt.discoverServices() }
        runQueue()
    }

    fun setSingleReadWrite(isSingleReadWrite: Boolean) {
        this.isSingleReadWrite = isSingleReadWrite
        runQueue()
    }

    fun isCharacteristicExist(characteristicUuid: UUID): Boolean {
        return findCharacteristic(characteristicUuid) != null
    }

    /**
     * Starts one read and returns at once; false when not connected, absent or GATT busy. The
     * value arrives in characteristicData.
     */
    fun readSingleCharacteristic(characteristicUuid: UUID): Boolean {
        val gatt = gatt ?: return false
        val characteristic = findCharacteristic(characteristicUuid) ?: return false
        return startOperation { gatt.readCharacteristic(characteristic) }
    }

    fun removeCharacteristicData(characteristicUuid: UUID) {
        _characteristicData.update { it - characteristicUuid }
    }

    fun clearCharacteristicWriteStatus() {
        _characteristicWriteStatus.value = BleDeviceCharacteristicWriteStatus()
    }

    fun subscribeCharacteristic(uuid: UUID) {
        enqueue { setNotification(uuid, true) }
    }

    fun unsubscribeCharacteristic(uuid: UUID) {
        enqueue { setNotification(uuid, false) }
    }

    /**
     * Acknowledged write; the result arrives in characteristicWriteStatus.
     */
    fun writeCharacteristic(characteristicUuid: UUID, data: ByteArray) {
        enqueue { startWrite(characteristicUuid, data, null) }
    }

    fun writeCharacteristicWithoutResponse(uuid: UUID, data: ByteArray) {
        enqueue { startWrite(uuid, data, BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE) }
    }

    /**
     * Writes, then runs callback on a background thread once the write succeeded.
     */
    fun writeCharacteristicWithCallback(uuid: UUID, data: ByteArray, callback: () -> Unit) {
        enqueue {
            pendingWriteCallback = callback
            startWrite(uuid, data, null)
        }
    }

    /**
     * Blocking write: waits for the sensor's answer and returns whether it succeeded.
     */
    fun syncWriteSingleCharacteristic(characteristicUuid: UUID, data: ByteArray): Boolean {
        return writeAndWait(characteristicUuid, data) == BluetoothGatt.GATT_SUCCESS
    }

    /**
     * Starts one write without waiting for its answer; returns whether it was accepted.
     */
    fun writeSingleCharacteristic(characteristicUuid: UUID, data: ByteArray): Boolean {
        if (gatt == null) return false
        return startOperation(OPERATION_TIMEOUT_MS) { startWrite(characteristicUuid, data, null) }
    }

    /**
     * Blocking write of payload[0 until payloadSize] in packets of at most maxPacket bytes, each
     * one waited for. Returns the number of bytes written.
     */
    fun writeCharacteristic(uuid: UUID, payload: ByteArray, payloadSize: Int, maxPacket: Int): Int {
        var written = 0
        while (written < payloadSize) {
            val packetSize = minOf(maxPacket, payloadSize - written)
            val status = writeAndWait(uuid, payload.copyOfRange(written, written + packetSize))
            if (status != BluetoothGatt.GATT_SUCCESS) break
            written += packetSize
        }
        return written
    }

    fun readRemoteRssi() {
        val gatt = gatt ?: return
        startOperation { gatt.readRemoteRssi() }
    }

    private fun putCharacteristicData(uuid: UUID, value: ByteArray) {
        _characteristicData.update { it + (uuid to value.copyOf()) }
    }

    private fun findCharacteristic(uuid: UUID): BluetoothGattCharacteristic? {
        return gatt?.services?.firstNotNullOfOrNull { it.getCharacteristic(uuid) }
    }

    private fun setNotification(uuid: UUID, enable: Boolean): Boolean {
        val gatt = gatt ?: return false
        val characteristic = findCharacteristic(uuid) ?: return false
        val descriptor = characteristic.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG) ?: return false
        if (!gatt.setCharacteristicNotification(characteristic, enable)) return false
        val value = when {
            !enable -> BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE
            characteristic.properties and BluetoothGattCharacteristic.PROPERTY_NOTIFY != 0 ->
                BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
            else -> BluetoothGattDescriptor.ENABLE_INDICATION_VALUE
        }
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            gatt.writeDescriptor(descriptor, value) == BluetoothGatt.GATT_SUCCESS
        } else {
            @Suppress("DEPRECATION")
            descriptor.value = value
            @Suppress("DEPRECATION")
            gatt.writeDescriptor(descriptor)
        }
    }

    /**
     * Starts a write. Without a given type, a characteristic that only takes writes without
     * response (the OTA one) gets that type, any other an acknowledged write.
     */
    private fun startWrite(uuid: UUID, data: ByteArray, writeType: Int?): Boolean {
        val gatt = gatt
        val characteristic = findCharacteristic(uuid)
        val started = if (gatt != null && characteristic != null) {
            val type = writeType
                ?: if (characteristic.properties and BluetoothGattCharacteristic.PROPERTY_WRITE != 0) {
                    BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT
                } else {
                    BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE
                }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                gatt.writeCharacteristic(characteristic, data, type) == BluetoothGatt.GATT_SUCCESS
            } else {
                @Suppress("DEPRECATION")
                characteristic.value = data
                characteristic.writeType = type
                @Suppress("DEPRECATION")
                gatt.writeCharacteristic(characteristic)
            }
        } else {
            false
        }
        if (!started) {
            pendingWriteCallback = null
            if (pendingWrite == null) {
                _characteristicWriteStatus.value = BleDeviceCharacteristicWriteStatus(uuid, false)
            }
        }
        return started
    }

    /**
     * Waits for the GATT, writes and waits for the answer. Returns its status, or null when the
     * write could not start or no answer came.
     */
    private fun writeAndWait(uuid: UUID, data: ByteArray): Int? {
        if (gatt == null) return null
        val result = CompletableFuture<Int>()
        val started = startOperation(OPERATION_TIMEOUT_MS) {
            pendingWrite = result
            startWrite(uuid, data, null).also { if (!it) pendingWrite = null }
        }
        if (!started) return null
        return try {
            result.get(OPERATION_TIMEOUT_MS, TimeUnit.MILLISECONDS)
        } catch (e: Exception) {
            if (AppInfoService.isDebug) {
                Log.e(AppInfoService.applicationId, "[$uuid] write not answered: ${e.message}")
            }
            null
        }
    }

    /**
     * Claims the GATT for one operation, waiting at most timeoutMs for it to be free. The
     * operation's callback frees it again.
     */
    private fun startOperation(timeoutMs: Long = 0, operation: () -> Boolean): Boolean {
        synchronized(operationLock) {
            val deadline = System.currentTimeMillis() + timeoutMs
            while (isGattBusy) {
                val left = deadline - System.currentTimeMillis()
                if (left <= 0) return false
                operationLock.wait(left)
            }
            isGattBusy = true
        }
        if (operation()) return true
        finishOperation()
        return false
    }

    private fun finishOperation() {
        synchronized(operationLock) {
            isGattBusy = false
            operationLock.notifyAll()
        }
        runQueue()
    }

    private fun enqueue(operation: () -> Boolean) {
        operationQueue.add(operation)
        runQueue()
    }

    private fun runQueue() {
        if (isSingleReadWrite) return
        val operation = synchronized(operationLock) {
            if (isGattBusy) return
            val next = operationQueue.poll() ?: return
            isGattBusy = true
            next
        }
        if (!operation()) finishOperation()
    }

    private fun resetOperations() {
        operationQueue.clear()
        pendingWriteCallback = null
        pendingWrite?.complete(BluetoothGatt.GATT_FAILURE)
        pendingWrite = null
        synchronized(operationLock) {
            isGattBusy = false
            operationLock.notifyAll()
        }
    }

    private companion object {
        const val DEFAULT_MTU = 23
        const val REQUEST_MTU = 247
        const val OPERATION_TIMEOUT_MS = 5000L
        const val STATUS_TIMEOUT_MS = 5000L
        val CLIENT_CHARACTERISTIC_CONFIG: UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb")
    }
}
