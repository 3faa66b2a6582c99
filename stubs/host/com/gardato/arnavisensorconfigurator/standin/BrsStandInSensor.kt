// Stand-in BRS sensor (relay): its advertisement and the initial bytes of its characteristics,
// in the layouts BrsSharedViewModel parses; commands 0x07/0x08 switch the relay off/on.
// Password "00000000".
package com.gardato.arnavisensorconfigurator.standin

import com.gardato.arnavisensorconfigurator.service.SensorsCharacteristicsUuidService as Uuids

val brsStandIn = StandInProfile(
    name = "BRS",
    address = "C0:00:00:00:00:05",
    service = Uuids.BRS_SENSOR_SERVICE,
    // marker 100: [1] relay (1 = off), [2] internal V x10, [3] external V x10
    advertisement = sensorBytes(4) { put(0, 100); put(1, 0); put(2, 36); put(3, 120) },
    // relay (1 = off), battery V x256
    data = Uuids.BRS_DATA to sensorBytes(3) { put(0, 0); putShort(1, 883) },
    // restarts, connections, auths, work time s
    info = Uuids.BRS_INFO to sensorBytes(16) { putInt(0, 3); putInt(4, 95); putInt(8, 11); putInt(12, 259200) },
    password = Uuids.BRS_PASSWORD,
    // open protocol, password
    settings = Uuids.BRS_SETTINGS to sensorBytes(32) { put(13, 1); putText(14, "00000000") },
    command = Uuids.BRS_COMNMAND,
    onCommand = { command ->
        val relay = when (command[0].toInt()) {
            0x07 -> 1
            0x08 -> 0
            else -> null
        }
        if (relay != null) {
            val data = value(Uuids.BRS_DATA)!!
            update(Uuids.BRS_DATA, sensorBytes(data.size) { put(data); put(0, relay) })
        }
    },
)
