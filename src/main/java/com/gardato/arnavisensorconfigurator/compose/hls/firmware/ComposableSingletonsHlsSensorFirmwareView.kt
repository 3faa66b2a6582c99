/*
 * Holds composable lambdas as top-level values: one draws the green file-picker label for a
 * button's row, and the rest each render HlsSensorFirmwareView with a newly built
 * HlsSharedViewModel.
 */
package com.gardato.arnavisensorconfigurator.compose.hls.firmware

import android.app.Application
import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.material3.Text
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.unit.sp
import com.gardato.arnavisensorconfigurator.R
import com.gardato.arnavisensorconfigurator.sharedModel.HlsSharedViewModel

/**
 * Статичные экземпляры внутренних композейбл функций: [HlsSensorFirmwareView]
 *
 * Содержимое кнопки выбора файла
 * */
internal val lambda1: @Composable RowScope.() -> Unit =
    @Composable {
        // The RowScope receiver makes this fit the content slot of a row-based control such as a
        // button.
        Text(
            text = "Выбрать файл",
            color = colorResource(id = R.color.green),
            fontSize = 15.sp
        )
    }


/**
 *
 * Превью для [HlsSensorFirmwareView]
 *
 * */
internal val lambda2: @Composable () -> Unit =
    @Composable {
        // A new view model and a bare Application are created on every composition of this lambda,
        // because nothing here is remembered.
        HlsSensorFirmwareView(viewModel = HlsSharedViewModel(application = Application()))
    }

internal val lambda3: @Composable () -> Unit =
    @Composable {
        HlsSensorFirmwareView(viewModel = HlsSharedViewModel(application = Application()))
    }

internal val lambda4: @Composable () -> Unit =
    @Composable {
        HlsSensorFirmwareView(viewModel = HlsSharedViewModel(application = Application()))
    }
