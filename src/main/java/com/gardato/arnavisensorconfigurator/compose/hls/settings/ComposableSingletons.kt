/*
 * Holds reusable composable content lambdas. Four of them are RowScope slots that draw fixed
 * labels in the text1 color at 16sp. The other three take no parameters and render
 * HlsSensorSettingsView. The row slots fit composables whose content parameter has a RowScope
 * receiver.
 */
package com.gardato.arnavisensorconfigurator.compose.hls.settings

import android.app.Application
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.gardato.arnavisensorconfigurator.R
import com.gardato.arnavisensorconfigurator.compose.extension.ResponsiveTextView
import com.gardato.arnavisensorconfigurator.sharedModel.HlsSharedViewModel

val lambda_1: @Composable RowScope.() -> Unit = {
    Text(
        text = "СОХРАНИТЬ",
        color = colorResource(R.color.text1),
        fontSize = 16.sp
    )
}

/**
 * Identical to lambda_3. Both add 10dp horizontal padding, which lambda_1 lacks.
 */
val lambda_2: @Composable RowScope.() -> Unit = {
    Text(
        modifier = Modifier.padding(horizontal = 10.dp),
        text = "Установить",
        color = colorResource(R.color.text1),
        fontSize = 16.sp
    )
}

val lambda_3: @Composable RowScope.() -> Unit = {
    Text(
        modifier = Modifier.padding(horizontal = 10.dp),
        text = "Установить",
        color = colorResource(R.color.text1),
        fontSize = 16.sp
    )
}

/**
 * ResponsiveTextView with maxLines of 1 keeps this longer label on a single line.
 */
val lambda_4: @Composable RowScope.() -> Unit = {
    ResponsiveTextView(
        text = "ОТКАЛИБРОВАТЬ БЕЗ ТОПЛИВА",
        textStyle = TextStyle(
            color = colorResource(R.color.text1),
            fontSize = 16.sp
        ),
        maxLines = 1,
        modifier = Modifier.padding(horizontal = 10.dp)
    )
}

/**
 * Builds a new HlsSharedViewModel each time the lambda runs. It is constructed on a bare
 * Application() rather than on the running app's instance.
 */
val lambda_5: @Composable () -> Unit = {
    HlsSensorSettingsView(
        HlsSharedViewModel(Application())
    )
}

/**
 * Same body as lambda_5 and lambda_7.
 */
val lambda_6: @Composable () -> Unit = {
    HlsSensorSettingsView(
        HlsSharedViewModel(Application())
    )
}

val lambda_7: @Composable () -> Unit = {
    HlsSensorSettingsView(
        HlsSharedViewModel(Application())
    )
}
