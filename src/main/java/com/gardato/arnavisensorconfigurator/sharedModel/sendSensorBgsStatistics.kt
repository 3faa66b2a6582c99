/*
 * Builds a StatisticBgsData record from the current shared UI state and passes it to
 * AnalyticsDataService.sendSensorBgsData. The function suspends until that call returns.
 */
package com.gardato.arnavisensorconfigurator.sharedModel

import com.gardato.arnavisensorconfigurator.data.StatisticBgsData
import com.gardato.arnavisensorconfigurator.service.AnalyticsDataService

internal suspend fun BgsSharedViewModel.sendSensorBgsStatistics() {
    // Each argument reads sharedUiState.value again. Some fields also change name: restartsCount
    // becomes resetCount and authsCount becomes passwordsCount.
    AnalyticsDataService.sendSensorBgsData(
        StatisticBgsData(
            mac = sharedUiState.value.sensorAddress,
            bat = sharedUiState.value.sensorBatValue,
            fw = sharedUiState.value.sensorFwValue,
            workTime = sharedUiState.value.workTime,
            resetCount = sharedUiState.value.restartsCount,
            connectionsCount = sharedUiState.value.connectionsCount,
            passwordsCount = sharedUiState.value.authsCount,
            rawCounter = sharedUiState.value.rawCounter,
            error = sharedUiState.value.errorValue,
        )
    )
}
