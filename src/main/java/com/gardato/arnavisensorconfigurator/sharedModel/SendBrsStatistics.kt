/*
 * Builds a StatisticBrsData from the current shared UI state fields and hands it to
 * AnalyticsDataService.sendSensorBrsData.
 */
package com.gardato.arnavisensorconfigurator.sharedModel

import com.gardato.arnavisensorconfigurator.data.StatisticBrsData
import com.gardato.arnavisensorconfigurator.service.AnalyticsDataService

internal fun sendBrsStatistics(viewModel: BrsSharedViewModel) {
    // relayState true maps to value 1.0, while false and null both map to 0.0, so an unknown relay
    // state is reported as off.
    AnalyticsDataService.sendSensorBrsData(
        StatisticBrsData(
            mac = viewModel.sharedUiState.value.sensorAddress,
            bat = viewModel.sharedUiState.value.sensorBatValue,
            fw = viewModel.sharedUiState.value.sensorFwValue,
            protocolFlag = viewModel.sharedUiState.value.protocolValue,
            value = if (viewModel.sharedUiState.value.relayState == true) 1.0 else 0.0,
            workTime = viewModel.sharedUiState.value.workTime,
            resetCount = viewModel.sharedUiState.value.restartsCount,
            connectionsCount = viewModel.sharedUiState.value.connectionsCount,
            passwordsCount = viewModel.sharedUiState.value.authsCount
        )
    )
}
