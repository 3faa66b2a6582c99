// Stand-in BTS sensor (temperature sensor): its advertisement and the initial bytes of its
// characteristics. The DATA layout (temperature x128 at 0..1, wire flag at 2) is a guess: no code
// in the tree parses it yet. Password "00000000".
package com.gardato.arnavisensorconfigurator.standin

import com.gardato.arnavisensorconfigurator.service.SensorsCharacteristicsUuidService as Uuids

val btsStandIn = StandInProfile(
    name = "BTS",
    address = "C0:00:00:00:00:06",
    service = Uuids.BTS_SENSOR_SERVICE,
    // marker 3: [1..2] temperature x10, [5] internal V x10, [6] external V x10
    advertisement = sensorBytes(7) { put(0, 3); putShort(1, 235); put(5, 36); put(6, 120) },
    // temperature x128, wire connected
    data = Uuids.BTS_DATA to sensorBytes(3) { putShort(0, 3008); put(2, 1) },
    // restarts, connections, auths, work time s, counter, battery V x256, error
    info = Uuids.BTS_INFO to sensorBytes(24) {
        putInt(0, 4); putInt(4, 77); putInt(8, 9); putInt(12, 172800); putInt(16, 0); putShort(20, 883); put(22, 0)
    },
    password = Uuids.BTS_PASSWORD,
    // open protocol, password
    settings = Uuids.BTS_SETTINGS to sensorBytes(32) { put(13, 1); putText(14, "00000000") },
    command = Uuids.BTS_COMNMAND,
    // advertising interval, power, tag mode
    settingsV2 = Uuids.BTS_SETTINGS_V2 to sensorBytes(60) { put(0, 1); put(1, 1); put(2, 0) },
)
