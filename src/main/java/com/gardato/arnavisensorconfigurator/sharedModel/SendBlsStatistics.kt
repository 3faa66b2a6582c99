/*
 * Builds one StatisticBlsData record from the view model's shared UI state and passes it to
 * AnalyticsDataService.sendSensorBlsData, with no checks or filtering on the values.
 */
package com.gardato.arnavisensorconfigurator.sharedModel

import com.gardato.arnavisensorconfigurator.data.StatisticBlsData
import com.gardato.arnavisensorconfigurator.service.AnalyticsDataService

/**
 * sharedUiState.value is read once per field, so an update between reads can mix values from two
 * states. Names change on the way out: restartsCount becomes resetCount and errorValue becomes
 * error.
 */
fun sendBlsStatistics(sharedModel: BlsSharedViewModel) {
    // Further mappings: sensorAddress goes to mac, fuelValue to level, termValue to temp,
    // authsCount to passwordsCount, counterValue to rawCounter, maxCounterValue to countFullFuel,
    // minCounterValue to countEmpty, levelFilterValue to filterLevel and periodsValue to
    // periodCount.
    AnalyticsDataService.sendSensorBlsData(
        StatisticBlsData(
            mac = sharedModel.sharedUiState.value.sensorAddress,
            bat = sharedModel.sharedUiState.value.sensorBatValue,
            fw = sharedModel.sharedUiState.value.sensorFwValue,
            protocolFlag = sharedModel.sharedUiState.value.protocolValue,
            level = sharedModel.sharedUiState.value.fuelValue,
            temp = sharedModel.sharedUiState.value.termValue,
            workTime = sharedModel.sharedUiState.value.workTime,
            resetCount = sharedModel.sharedUiState.value.restartsCount,
            connectionsCount = sharedModel.sharedUiState.value.connectionsCount,
            passwordsCount = sharedModel.sharedUiState.value.authsCount,
            rawCounter = sharedModel.sharedUiState.value.counterValue,
            error = sharedModel.sharedUiState.value.errorValue,
            countFullFuel = sharedModel.sharedUiState.value.maxCounterValue,
            countEmpty = sharedModel.sharedUiState.value.minCounterValue,
            filterLevel = sharedModel.sharedUiState.value.levelFilterValue,
            periodCount = sharedModel.sharedUiState.value.periodsValue
        )
    )
}
