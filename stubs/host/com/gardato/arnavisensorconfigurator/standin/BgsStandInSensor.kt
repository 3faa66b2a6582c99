// Stand-in BGS sensor (position sensor): its advertisement and the initial bytes of its
// characteristics, in the layouts BgsSharedViewModel parses. Password "00000000" at bytes 16..23
// of its settings.
package com.gardato.arnavisensorconfigurator.standin

import com.gardato.arnavisensorconfigurator.service.SensorsCharacteristicsUuidService as Uuids

val bgsStandIn = StandInProfile(
    name = "BGS",
    address = "C0:00:00:00:00:02",
    service = Uuids.BGS_SENSOR_SERVICE,
    // marker 103: [1..2] acceleration, [5..6] gyroscope, [9] internal power
    advertisement = sensorBytes(10) { put(0, 103); putShort(1, 980); putShort(5, 12); put(9, 36) },
    // latitude, longitude (float)
    data = Uuids.BGS_DATA to sensorBytes(8) { putFloat(0, 55.7558f); putFloat(4, 37.6173f) },
    // restarts, connections, auths, work time s, raw counter, battery V x256, error
    info = Uuids.BGS_INFO to sensorBytes(23) {
        putInt(0, 7); putInt(4, 120); putInt(8, 14); putInt(12, 432000); putInt(16, 3100); putShort(20, 883); put(22, 0)
    },
    password = Uuids.BGS_PASSWORD,
    // home latitude, longitude, open protocol, password
    settings = Uuids.BGS_SETTINGS to sensorBytes(32) {
        putFloat(0, 55.7500f); putFloat(4, 37.6100f); put(13, 1); putText(16, "00000000")
    },
    passwordOffset = 16,
    command = Uuids.BGS_COMNMAND,
    settingsV2 = Uuids.BGS_SETTINGS_V2 to sensorBytes(60) { put(0, 1); put(1, 1); put(2, 1) },
)
