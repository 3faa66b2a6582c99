// Stand-in BAS sensor (angle/rotation sensor): its advertisement and the initial bytes of its
// characteristics, in the layouts BasSharedViewModel parses. Password "00000000".
package com.gardato.arnavisensorconfigurator.standin

import com.gardato.arnavisensorconfigurator.service.SensorsCharacteristicsUuidService as Uuids

val basStandIn = StandInProfile(
    name = "BAS",
    address = "C0:00:00:00:00:01",
    service = Uuids.BAS_SENSOR_SERVICE,
    // marker 4: [1] detection mode, [10] internal V x10, [11] external V x10
    advertisement = sensorBytes(12) { put(0, 4); put(1, 6); put(10, 36); put(11, 120) },
    // state, angle, revolutions, temperature
    data = Uuids.BAS_DATA to sensorBytes(8) { put(0, 1); putShort(1, 45); putShort(3, 120); put(5, 24) },
    // restarts, connections, auths, work time s, raw counter, use counter, battery V x256, error
    info = Uuids.BAS_INFO to sensorBytes(27) {
        putInt(0, 12); putInt(4, 340); putInt(8, 25); putInt(12, 864000); putInt(16, 5000); putInt(20, 1200)
        putShort(24, 883); put(26, 0)
    },
    password = Uuids.BAS_PASSWORD,
    // mode 6 (angle), up/down threshold, max rpm, delay on/off ms, filtering, open protocol, password
    settings = Uuids.BAS_SETTINGS to sensorBytes(32) {
        put(0, 6); putShort(1, 60); putShort(3, 30); putShort(5, 3000); putShort(7, 5000); putShort(9, 0)
        put(11, 2); put(13, 1); putText(14, "00000000")
    },
    command = Uuids.BAS_COMNMAND,
    // advertising interval, power, protocol
    settingsV2 = Uuids.BAS_SETTINGS_V2 to sensorBytes(60) { put(0, 1); put(1, 1); put(2, 1) },
    onCommand = { command ->
        val data = value(Uuids.BAS_DATA)!!
        when (command[0].toInt()) {
            0x0B -> update(Uuids.BAS_DATA, sensorBytes(data.size) { put(data); putShort(1, 0) }) // reset angle
            0x0C -> update(Uuids.BAS_DATA, sensorBytes(data.size) { put(data); putShort(3, 0) }) // reset revolutions
        }
    },
)
