/*
 * Renders a status label for the current OTA command, taken from shared state, in the text1 color
 * at 15 sp.
 */
package com.gardato.arnavisensorconfigurator.compose.brs.firmware

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.unit.sp
import com.gardato.arnavisensorconfigurator.R
import com.gardato.arnavisensorconfigurator.enums.OTACommand
import com.gardato.arnavisensorconfigurator.state.BrsSensorSharedState

internal class OtaCommandStatusText(
    private val sharedUiStateDelegate: State<BrsSensorSharedState>,
) {
    @Composable
    operator fun RowScope.invoke() {
        // The command and the progress are both read through State.value, so the label recomposes
        // when either changes, and every unmatched command falls back to the load prompt.
        Text(
            text = when (sharedUiStateDelegate.value.OTACurrentCommand) {
                OTACommand.ERASE -> "очистка"
                // PROGRAM and PROGRAM_VERIFY append OTAFirmwareLoadingProgress unchanged, so a
                // progress of 42 gives the label followed by 42, with no unit added.
                OTACommand.PROGRAM -> "загрузка: ${sharedUiStateDelegate.value.OTAFirmwareLoadingProgress}"
                OTACommand.PROGRAM_VERIFY -> "проверка: ${sharedUiStateDelegate.value.OTAFirmwareLoadingProgress}"
                OTACommand.END -> "завершено"
                else -> "Загрузить"
            },
            color = colorResource(R.color.text1),
            fontSize = 15.sp,
        )
    }
}
