/*
 * Holds four lambdas, each wrapped once by composableLambdaInstance and returned unchanged on
 * later reads. The first fills a RowScope with a fixed label, coloured from R.color.text1 at 16
 * sp. The other three render BtsSensorSettingsView with a newly built BtsSharedViewModel. The
 * fields are internal vars, so code in this module can replace them.
 */
package com.gardato.arnavisensorconfigurator.compose.bts.settings

import android.app.Application
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.unit.sp
import com.gardato.arnavisensorconfigurator.R
import com.gardato.arnavisensorconfigurator.sharedModel.BtsSharedViewModel

// Cached composable lambdas: the save button label and the settings view with a fresh view model
object `ComposableSingletons$BtsSensorSettingsViewKt` {

    /**
     * The lambda is typed with RowScope as its receiver so it can fill a Row-scoped content slot,
     * and it ignores the scope parameter.
     */
    internal var lambda_1: @Composable RowScope.() -> Unit = composableLambdaInstance(
        -747693324,
        false,
        @Composable { _: RowScope ->
            Text(
                text = "СОХРАНИТЬ",
                color = colorResource(R.color.text1),
                fontSize = 16.sp
            )
        },
    ) as @Composable RowScope.() -> Unit

    internal var lambda_2: @Composable () -> Unit = composableLambdaInstance(
        -127700045,
        false,
        @Composable {
            // Each call constructs its own Application and view model, so the three settings
            // lambdas share no state with one another.
            BtsSensorSettingsView(BtsSharedViewModel(Application()))
        },
    ) as @Composable () -> Unit

    internal var lambda_3: @Composable () -> Unit = composableLambdaInstance(
        -1642962970,
        false,
        @Composable {
            BtsSensorSettingsView(BtsSharedViewModel(Application()))
        },
    ) as @Composable () -> Unit

    internal var lambda_4: @Composable () -> Unit = composableLambdaInstance(
        56113101,
        false,
        @Composable {
            BtsSensorSettingsView(BtsSharedViewModel(Application()))
        },
    ) as @Composable () -> Unit
}
