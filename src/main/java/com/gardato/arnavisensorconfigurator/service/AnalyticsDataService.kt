/*
 * Reports sensor readings and configuration events to a statistics server over HTTP. Each public
 * method first checks isDebug and, when it is set, only logs and returns. Otherwise it makes a
 * StatisticApi proxy from the Retrofit instance that HttpClient builds, maps its record onto the
 * named parameters of sendData, and runs the request synchronously on the calling thread. App, OS
 * and model versions come from AppInfoService, and the position comes from UserLocationService, at
 * the moment of each call. Neither an HTTP error status nor an exception reaches the caller; both
 * are only logged under applicationId.
 */
package com.gardato.arnavisensorconfigurator.service

import android.util.Log

import com.gardato.arnavisensorconfigurator.data.FuelTableRowData
import com.gardato.arnavisensorconfigurator.data.StatisticBasData
import com.gardato.arnavisensorconfigurator.data.StatisticBgsData
import com.gardato.arnavisensorconfigurator.data.StatisticBlsData
import com.gardato.arnavisensorconfigurator.data.StatisticBmsData
import com.gardato.arnavisensorconfigurator.data.StatisticBrsData
import com.gardato.arnavisensorconfigurator.data.StatisticBtsData
import com.gardato.arnavisensorconfigurator.data.StatisticHlsData
import com.gardato.arnavisensorconfigurator.interfaces.StatisticApi
import com.gardato.arnavisensorconfigurator.service.AppInfoService.appVersion
import com.gardato.arnavisensorconfigurator.service.AppInfoService.applicationId
import com.gardato.arnavisensorconfigurator.service.AppInfoService.isDebug
import com.gardato.arnavisensorconfigurator.service.AppInfoService.modelVersion
import com.gardato.arnavisensorconfigurator.service.AppInfoService.osVersion
import com.gardato.arnavisensorconfigurator.service.UserLocationService.userLocation

// Each call passes only the fields it knows; every other parameter of sendData keeps its default.
object AnalyticsDataService {
    /**
     * One HttpClient serves the whole object; it has no fields of its own, so sharing it between
     * sends carries no state from one request to the next.
     */
    private val httpClient = HttpClient()
    // Built at each send, so that a change of AppInfoService.apiServerUrl takes effect.
    private val client get() = httpClient.getHttpClient()


    /**
     * Sends a BRS record: protocolFlag goes into protocol and the single reading into value,
     * alongside the work-time, reset, connection and password counters.
     */
    fun sendSensorBrsData(data: StatisticBrsData) {

        // The check comes before the client getter is read, so in debug builds no Retrofit
        // instance is built and nothing leaves the device.
        if(isDebug)
        {
            Log.i(applicationId, "AnalyticsDataService: sendSensorBrsData canceled in debug mode")
            return
        }

        // Reading client calls getHttpClient, so every send gets a new OkHttp client and Retrofit;
        // create returns a proxy that builds the request from StatisticApi's annotations.
        val api = client.create(StatisticApi::class.java)

        // Covers only the call and its execution, including an IOException on a timeout or lost
        // connection, so the caller never sees a network failure.
        try {
            // execute blocks the calling thread until a response arrives or the 60-second read
            // timeout set in HttpClient expires. Only isSuccessful is checked afterwards; the body
            // is not read.
            val result = api.sendData(
                mac = clearMacAddress(data.mac),
                bat = data.bat.toString(),
                fw = data.fw.toString(),
                appVersion = appVersion,
                osVersion = osVersion,
                modelVersion = modelVersion,
                location = "${userLocation.latitude},${userLocation.longitude}",
                protocol = data.protocolFlag.toString(),
                value = data.value.toString(),
                workTime = data.workTime.toString(),
                resetCount = data.resetCount.toString(),
                connectionsCount = data.connectionsCount.toString(),
                passwordsCount = data.passwordsCount.toString()
            ).execute()

            // isSuccessful is false for any status outside 200–299. The log line records only that
            // the send failed, not the code or the body.
            if (!result.isSuccessful) {
                Log.e(applicationId, "AnalyticsDataService: Failed to send data")
            }

        } catch (e: Exception) {
            // When e.message is null, the template writes the text null into the log.
            Log.e(applicationId, "AnalyticsDataService: Failed to send data: ${e.message}")
        }
    }

    /**
     * Sends a BMS record, which fills slots named for other things: rpm goes to value, use to
     * value2, useCount to connectionsCount and rpmCount to passwordsCount. protocol comes from
     * data.protocol, not from a protocolFlag.
     */
    fun sendSensorBmsData(data: StatisticBmsData) {

        if(isDebug)
        {
            Log.i(applicationId, "AnalyticsDataService: sendSensorBmsData canceled in debug mode")
            return
        }

        val api = client.create(StatisticApi::class.java)

        try {
            val result = api.sendData(
                mac = clearMacAddress(data.mac),
                bat = data.bat.toString(),
                fw = data.fw.toString(),
                appVersion = appVersion,
                osVersion = osVersion,
                modelVersion = modelVersion,
                location = "${userLocation.latitude},${userLocation.longitude}",
                protocol = data.protocol.toString(),
                value = data.rpm.toString(),
                temp = data.temp.toString(),
                value2 = data.use.toString(),
                workTime = data.workTime.toString(),
                resetCount = data.resetCount.toString(),
                connectionsCount = data.useCount.toString(),
                passwordsCount = data.rpmCount.toString(),
                value4 = data.rpmLevel.toString(),
                value5 = data.useLevel.toString(),
                value6 = data.advInterval.toString(),
                rawCounter = data.rawCounter.toString(),
                mode = data.mode.toString(),
                error = data.error.toString()
            ).execute()

            if (!result.isSuccessful) {
                Log.e(applicationId, "AnalyticsDataService: Failed to send data")
            }

        } catch (e: Exception) {
            Log.e(applicationId, "AnalyticsDataService: Failed to send data: ${e.message}")
        }
    }

    /**
     * Sends a BAS record with state as value, angle as value2 and revo as value3; it is the only
     * sender here that fills value3. detectionMode goes into mode, and filterValue goes into
     * value4.
     */
    fun sendSensorBasData(data: StatisticBasData) {

        if(isDebug)
        {
            Log.i(applicationId, "AnalyticsDataService: sendSensorBasData canceled in debug mode")
            return
        }

        val api = client.create(StatisticApi::class.java)

        try {
            val result = api.sendData(
                mac = clearMacAddress(data.mac),
                bat = data.bat.toString(),
                fw = data.fw.toString(),
                appVersion = appVersion,
                osVersion = osVersion,
                modelVersion = modelVersion,
                location = "${userLocation.latitude},${userLocation.longitude}",
                protocol = data.protocolFlag.toString(),
                value = data.state.toString(),
                temp = data.temp.toString(),
                value2 = data.angle.toString(),
                value3 = data.revo.toString(),
                workTime = data.workTime.toString(),
                resetCount = data.resetCount.toString(),
                connectionsCount = data.connectionsCount.toString(),
                passwordsCount = data.passwordsCount.toString(),
                value4 = data.filterValue.toString(),
                rawCounter = data.rawCounter.toString(),
                mode = data.detectionMode.toString(),
                error = data.error.toString(),
            ).execute()

            if (!result.isSuccessful) {
                Log.e(applicationId, "AnalyticsDataService: Failed to send data")
            }

        } catch (e: Exception) {
            Log.e(applicationId, "AnalyticsDataService: Failed to send data: ${e.message}")
        }
    }

    /**
     * Sends a BLS record: level as value, the full and empty counts in value4 and value5,
     * periodCount in value6 and filterLevel in mode. sendSensorHlsData maps its record onto
     * exactly the same parameters, so the server gets both kinds in one layout.
     */
    fun sendSensorBlsData(data: StatisticBlsData) {

        if(isDebug)
        {
            Log.i(applicationId, "AnalyticsDataService: sendSensorBlsData canceled in debug mode")
            return
        }

        val api = client.create(StatisticApi::class.java)

        try {
            val result = api.sendData(
                mac = clearMacAddress(data.mac),
                bat = data.bat.toString(),
                fw = data.fw.toString(),
                appVersion = appVersion,
                osVersion = osVersion,
                modelVersion = modelVersion,
                location = "${userLocation.latitude},${userLocation.longitude}",
                protocol = data.protocolFlag.toString(),
                value = data.level.toString(),
                temp = data.temp.toString(),
                workTime = data.workTime.toString(),
                resetCount = data.resetCount.toString(),
                connectionsCount = data.connectionsCount.toString(),
                passwordsCount = data.passwordsCount.toString(),
                value4 = data.countFullFuel.toString(),
                value5 = data.countEmpty.toString(),
                value6 = data.periodCount.toString(),
                rawCounter = data.rawCounter.toString(),
                mode = data.filterLevel.toString(),
                error = data.error.toString(),
            ).execute()

            if (!result.isSuccessful) {
                Log.e(applicationId, "AnalyticsDataService: Failed to send data")
            }

        } catch (e: Exception) {
            Log.e(applicationId, "AnalyticsDataService: Failed to send data: ${e.message}")
        }
    }

    /**
     * Sends a BGS record without protocol, value or temp; only identity, versions, location, the
     * shared counters, rawCounter and error are sent.
     */
    fun sendSensorBgsData(data: StatisticBgsData) {

        if(isDebug)
        {
            Log.i(applicationId, "AnalyticsDataService: sendSensorBgsData canceled in debug mode")
            return
        }

        val api = client.create(StatisticApi::class.java)

        try {
            val result = api.sendData(
                mac = clearMacAddress(data.mac),
                bat = data.bat.toString(),
                fw = data.fw.toString(),
                appVersion = appVersion,
                osVersion = osVersion,
                modelVersion = modelVersion,
                location = "${userLocation.latitude},${userLocation.longitude}",
                workTime = data.workTime.toString(),
                resetCount = data.resetCount.toString(),
                connectionsCount = data.connectionsCount.toString(),
                passwordsCount = data.passwordsCount.toString(),
                rawCounter = data.rawCounter.toString(),
                error = data.error.toString(),
            ).execute()

            if (!result.isSuccessful) {
                Log.e(applicationId, "AnalyticsDataService: Failed to send data")
            }

        } catch (e: Exception) {
            Log.e(applicationId, "AnalyticsDataService: Failed to send data: ${e.message}")
        }
    }

    /**
     * Same parameter layout as sendSensorBlsData, fed from a StatisticHlsData record.
     */
    fun sendSensorHlsData(data: StatisticHlsData) {

        if(isDebug)
        {
            Log.i(applicationId, "AnalyticsDataService: sendSensorHlsData canceled in debug mode")
            return
        }

        val api = client.create(StatisticApi::class.java)

        try {
            val result = api.sendData(
                mac = clearMacAddress(data.mac),
                bat = data.bat.toString(),
                fw = data.fw.toString(),
                appVersion = appVersion,
                osVersion = osVersion,
                modelVersion = modelVersion,
                location = "${userLocation.latitude},${userLocation.longitude}",
                protocol = data.protocolFlag.toString(),
                value = data.level.toString(),
                temp = data.temp.toString(),
                workTime = data.workTime.toString(),
                resetCount = data.resetCount.toString(),
                connectionsCount = data.connectionsCount.toString(),
                passwordsCount = data.passwordsCount.toString(),
                value4 = data.countFullFuel.toString(),
                value5 = data.countEmpty.toString(),
                value6 = data.periodCount.toString(),
                rawCounter = data.rawCounter.toString(),
                mode = data.filterLevel.toString(),
                error = data.error.toString(),
            ).execute()

            if (!result.isSuccessful) {
                Log.e(applicationId, "AnalyticsDataService: Failed to send data")
            }

        } catch (e: Exception) {
            Log.e(applicationId, "AnalyticsDataService: Failed to send data: ${e.message}")
        }
    }

    /**
     * The BTS temperature goes into value, not into temp as it does for the BMS, BAS, BLS and HLS
     * senders.
     */
    fun sendSensorBtsData(data: StatisticBtsData) {

        if(isDebug)
        {
            Log.i(applicationId, "AnalyticsDataService: sendSensorBtsData canceled in debug mode")
            return
        }

        val api = client.create(StatisticApi::class.java)

        try {
            val result = api.sendData(
                mac = clearMacAddress(data.mac),
                bat = data.bat.toString(),
                fw = data.fw.toString(),
                appVersion = appVersion,
                osVersion = osVersion,
                modelVersion = modelVersion,
                location = "${userLocation.latitude},${userLocation.longitude}",
                protocol = data.protocolFlag.toString(),
                value = data.temp.toString(),
                workTime = data.workTime.toString(),
                resetCount = data.resetCount.toString(),
                connectionsCount = data.connectionsCount.toString(),
                passwordsCount = data.passwordsCount.toString(),
                rawCounter = data.rawCounter.toString(),
                error = data.error.toString(),
            ).execute()

            if (!result.isSuccessful) {
                Log.e(applicationId, "AnalyticsDataService: Failed to send data")
            }

        } catch (e: Exception) {
            Log.e(applicationId, "AnalyticsDataService: Failed to send data: ${e.message}")
        }
    }

    /**
     * Passes only the stripped MAC and the new password; it gives no app, OS, model or location
     * values of its own.
     */
    fun sendSensorNewPassword(sensorMac: String, newPassword: String) {
        if(isDebug)
        {
            Log.i(applicationId, "AnalyticsDataService: sendSensorNewPassword canceled in debug mode")
            return
        }

        val api = client.create(StatisticApi::class.java)

        try {
            val result = api.sendData(
                mac = clearMacAddress(sensorMac),
                password = newPassword
            ).execute()

            if (!result.isSuccessful) {
                Log.e(applicationId, "AnalyticsDataService: Failed to send data")
            }
        } catch (e: Exception) {
            Log.e(applicationId, "AnalyticsDataService: Failed to send data: ${e.message}")
        }
    }

    /**
     * Sends a fuel table as two comma-separated strings whose entries line up by index with items,
     * plus the free-text comment.
     */
    fun sendFuelTableData(sensorMac: String, items: List<FuelTableRowData>, comment: String) {
        if(isDebug)
        {
            Log.i(applicationId, "AnalyticsDataService: sendFuelTableData canceled in debug mode")
            return
        }

        val api = client.create(StatisticApi::class.java)

        // levels and litres grow side by side, so the n-th entry of one belongs with the n-th
        // entry of the other.
        var levels = ""
        var litres = ""

        // Example: rows (level 10, litres 5) and (level 20, litres 12) give levels "10,20" and
        // litres "5,12". With no rows, both strings stay empty.
        for (data in items) {
            // Only levels is tested because both strings grow in step. A comma goes before every
            // entry except the first, so there is never a trailing comma.
            if (levels.isNotEmpty())
            {
                levels += ","
                litres += ","
            }

            // String += appends each value's toString form, and rows are joined in list order.
            levels += data.level
            litres += data.litres
        }

        try {
            val result = api.sendData(
                mac = clearMacAddress(sensorMac),
                levels = levels,
                litres = litres,
                comment = comment
            ).execute()

            if (!result.isSuccessful) {
                Log.e(applicationId, "AnalyticsDataService: Failed to send data")
            }
        } catch (e: Exception) {
            Log.e(applicationId, "AnalyticsDataService: Failed to send data: ${e.message}")
        }
    }

    /**
     * Strips every colon, so AA:BB:CC:11:22:33 becomes AABBCC112233; other separators, such as
     * dashes, are kept.
     */
    private fun clearMacAddress(address: String) : String {
        return address.replace(":", "")
    }
}
