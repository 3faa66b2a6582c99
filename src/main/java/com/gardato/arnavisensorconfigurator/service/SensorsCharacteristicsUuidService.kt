/*
 * Holds fixed Bluetooth UUIDs as ParcelUuid values so other code can name services and
 * characteristics instead of repeating literals. The constants form three groups: four UUIDs in
 * the Bluetooth base UUID form, seven sensor families that each pair a vendor service UUID with
 * their characteristic UUIDs, and an OTA service with one characteristic. Because this is a Kotlin
 * object, every value is parsed once, on first access, and then shared by all callers.
 */
package com.gardato.arnavisensorconfigurator.service

import android.os.ParcelUuid

/**
 * ParcelUuid.fromString throws on a malformed string, so a bad literal here fails when the object
 * is first touched, not at build time.
 */
object SensorsCharacteristicsUuidService {


    // Device Information
    val SENSOR_BATTERY_INFORMATION_SERVICE = ParcelUuid.fromString("00002a19-0000-1000-8000-00805f9b34fb")
    /**
     * These three and the battery entry differ only in the short value inside the form
     * 0000xxxx-0000-1000-8000-00805f9b34fb.
     */
    val SENSOR_FIRMWARE_REVISION = ParcelUuid.fromString("00002a26-0000-1000-8000-00805f9b34fb")
    val SENSOR_HARDWARE_REVISION = ParcelUuid.fromString("00002a27-0000-1000-8000-00805f9b34fb")
    val SENSOR_SOFTWARE_REVISION = ParcelUuid.fromString("00002a28-0000-1000-8000-00805f9b34fb")

    // BTS sensor services
    val BTS_SENSOR_SERVICE = ParcelUuid.fromString("A4825253-6C37-4182-95F3-883030673558")
    /**
     * Within each family, the last hex digit of the first group gives the characteristic's role: 0
     * data, 1 info, 2 password, 3 settings, 4 command and 6 settings v2. No family shown uses 5.
     */
    val BTS_DATA = ParcelUuid.fromString("A4822DF0-6C37-4182-95F3-883030673558")
    val BTS_INFO = ParcelUuid.fromString("A4822DF1-6C37-4182-95F3-883030673558")
    val BTS_PASSWORD = ParcelUuid.fromString("A4822DF2-6C37-4182-95F3-883030673558")
    val BTS_SETTINGS = ParcelUuid.fromString("A4822DF3-6C37-4182-95F3-883030673558")
    val BTS_SETTINGS_V2 = ParcelUuid.fromString("A4822DF6-6C37-4182-95F3-883030673558")
    val BTS_COMNMAND = ParcelUuid.fromString("A4822DF4-6C37-4182-95F3-883030673558")

    // BLS sensor services
    val BLS_SENSOR_SERVICE = ParcelUuid.fromString("A4825243-6C37-4182-95F3-883030673558")
    val BLS_DATA = ParcelUuid.fromString("A4822DE0-6C37-4182-95F3-883030673558")
    val BLS_INFO = ParcelUuid.fromString("A4822DE1-6C37-4182-95F3-883030673558")
    val BLS_PASSWORD = ParcelUuid.fromString("A4822DE2-6C37-4182-95F3-883030673558")
    val BLS_SETTINGS = ParcelUuid.fromString("A4822DE3-6C37-4182-95F3-883030673558")
    val BLS_SETTINGS_V2 = ParcelUuid.fromString("A4822DE6-6C37-4182-95F3-883030673558")
    val BLS_COMNMAND = ParcelUuid.fromString("A4822DE4-6C37-4182-95F3-883030673558")

    // BRS sensor services
    val BRS_SENSOR_SERVICE = ParcelUuid.fromString("A4825263-6C37-4182-95F3-883030673558")
    val BRS_DATA = ParcelUuid.fromString("A4822DD0-6C37-4182-95F3-883030673558")
    val BRS_INFO = ParcelUuid.fromString("A4822DD1-6C37-4182-95F3-883030673558")
    val BRS_PASSWORD = ParcelUuid.fromString("A4822DD2-6C37-4182-95F3-883030673558")
    val BRS_SETTINGS = ParcelUuid.fromString("A4822DD3-6C37-4182-95F3-883030673558")
    val BRS_COMNMAND = ParcelUuid.fromString("A4822DD4-6C37-4182-95F3-883030673558")

    // BAS sensor services
    val BAS_SENSOR_SERVICE = ParcelUuid.fromString("A4825273-6C37-4182-95F3-883030673558")
    val BAS_DATA = ParcelUuid.fromString("A4822D00-6C37-4182-95F3-883030673558")
    val BAS_INFO = ParcelUuid.fromString("A4822D01-6C37-4182-95F3-883030673558")
    val BAS_PASSWORD = ParcelUuid.fromString("A4822D02-6C37-4182-95F3-883030673558")
    val BAS_SETTINGS = ParcelUuid.fromString("A4822D03-6C37-4182-95F3-883030673558")
    val BAS_SETTINGS_V2 = ParcelUuid.fromString("A4822D06-6C37-4182-95F3-883030673558")
    val BAS_COMNMAND = ParcelUuid.fromString("A4822D04-6C37-4182-95F3-883030673558")

    // BMS sensor services
    val BMS_SENSOR_SERVICE = ParcelUuid.fromString("A4825283-6C37-4182-95F3-883030673558")
    val BMS_DATA = ParcelUuid.fromString("A4822D10-6C37-4182-95F3-883030673558")
    val BMS_INFO = ParcelUuid.fromString("A4822D11-6C37-4182-95F3-883030673558")
    val BMS_PASSWORD = ParcelUuid.fromString("A4822D12-6C37-4182-95F3-883030673558")
    val BMS_SETTINGS = ParcelUuid.fromString("A4822D13-6C37-4182-95F3-883030673558")
    val BMS_SETTINGS_V2 = ParcelUuid.fromString("A4822D16-6C37-4182-95F3-883030673558")
    val BMS_COMNMAND = ParcelUuid.fromString("A4822D14-6C37-4182-95F3-883030673558")

    // BGS sensor services
    val BGS_SENSOR_SERVICE = ParcelUuid.fromString("A4825293-6C37-4182-95F3-883030673558")
    val BGS_DATA = ParcelUuid.fromString("A4822D20-6C37-4182-95F3-883030673558")
    val BGS_INFO = ParcelUuid.fromString("A4822D21-6C37-4182-95F3-883030673558")
    val BGS_PASSWORD = ParcelUuid.fromString("A4822D22-6C37-4182-95F3-883030673558")
    val BGS_SETTINGS = ParcelUuid.fromString("A4822D23-6C37-4182-95F3-883030673558")
    val BGS_SETTINGS_V2 = ParcelUuid.fromString("A4822D26-6C37-4182-95F3-883030673558")
    val BGS_COMNMAND = ParcelUuid.fromString("A4822D24-6C37-4182-95F3-883030673558")

    // HLS sensor services
    val HLS_SENSOR_SERVICE = ParcelUuid.fromString("A48252A3-6C37-4182-95F3-883030673558")
    val HLS_DATA = ParcelUuid.fromString("A48223E0-6C37-4182-95F3-883030673558")
    val HLS_INFO = ParcelUuid.fromString("A48223E1-6C37-4182-95F3-883030673558")
    val HLS_PASSWORD = ParcelUuid.fromString("A48223E2-6C37-4182-95F3-883030673558")
    val HLS_SETTINGS = ParcelUuid.fromString("A48223E3-6C37-4182-95F3-883030673558")
    val HLS_SETTINGS_V2 = ParcelUuid.fromString("A48223E6-6C37-4182-95F3-883030673558")
    val HLS_COMNMAND = ParcelUuid.fromString("A48223E4-6C37-4182-95F3-883030673558")

    // OTA
    val OTA_SERVICE = ParcelUuid.fromString("0000fee0-0000-1000-8000-00805f9b34fb")
    val OTA_CHARACTERISTIC = ParcelUuid.fromString("0000fee1-0000-1000-8000-00805f9b34fb")
}
