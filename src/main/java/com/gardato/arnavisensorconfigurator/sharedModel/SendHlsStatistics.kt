/*
 * Takes one snapshot of an HlsSharedViewModel's shared UI state and sends it as a single
 * StatisticHlsData record through AnalyticsDataService.
 */
package com.gardato.arnavisensorconfigurator.sharedModel

import com.gardato.arnavisensorconfigurator.data.StatisticHlsData
import com.gardato.arnavisensorconfigurator.service.AnalyticsDataService

/**
 * The one statistics record of a connection, built like sendBlsStatistics.
 */
fun sendHlsStatistics(sharedModel: HlsSharedViewModel) {
    // Each field reads sharedUiState.value afresh and maps it to a differently named record field.
    // For example, authsCount becomes passwordsCount, restartsCount becomes resetCount,
    // maxCounterValue becomes countFullFuel and minCounterValue becomes countEmpty. Renaming a
    // state field means changing the matching line here.
    AnalyticsDataService.sendSensorHlsData(
        StatisticHlsData(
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
