/*
 * Holds composable lambdas for the settings screen: two RowScope lambdas that draw fixed 16 sp
 * button labels, tinted with R.color.text1 and R.color.primary, and three no-argument lambdas that
 * render BrsSensorSettingsView with a new BrsSharedViewModel over a freshly constructed
 * Application. The RowScope receiver lets the label lambdas fill a Row-based content slot, such as
 * a Material button's.
 */
package com.gardato.arnavisensorconfigurator.compose.brs.settings

import android.app.Application
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.unit.sp
import com.gardato.arnavisensorconfigurator.R
import com.gardato.arnavisensorconfigurator.sharedModel.BrsSharedViewModel

@Suppress("ktlint:standard:function-naming")
internal object ComposableSingletonsBrsSensorSettingsViewKt {
    // Label of the save button
    internal var lambda_1: @Composable() RowScope.() -> Unit =
        @Composable {
            Text(
                text = "СОХРАНИТЬ",
                color = colorResource(id = R.color.text1),
                fontSize = 16.sp,
            )
        }

    // Label of the toggle button
    internal var lambda_2: @Composable() RowScope.() -> Unit =
        @Composable {
            Text(
                text = "ПЕРЕКЛЮЧИТЬ",
                color = colorResource(id = R.color.primary),
                fontSize = 16.sp,
            )
        }

    // Settings view rendered with a throwaway view model
    internal var lambda_3: @Composable() () -> Unit =
        @Composable {
            BrsSensorSettingsView(BrsSharedViewModel(Application()))
        }

    /**
     * Same body as lambda_3; because there is no remember, each composition gets its own view
     * model and none share state.
     */
    internal var lambda_4: @Composable() () -> Unit =
        @Composable {
            BrsSensorSettingsView(BrsSharedViewModel(Application()))
        }

    internal var lambda_5: @Composable() () -> Unit =
        @Composable {
            BrsSensorSettingsView(BrsSharedViewModel(Application()))
        }
}
