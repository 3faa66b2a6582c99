/*
 * Holds three identical composable lambdas that each render BrsSensorServiceView with a
 * BrsSharedViewModel built over a freshly constructed Application; the fields are vars, so callers
 * may reassign them.
 */
package com.gardato.arnavisensorconfigurator.compose.brs.service

import android.app.Application
import androidx.compose.runtime.Composable
import com.gardato.arnavisensorconfigurator.sharedModel.BrsSharedViewModel

@Suppress("ktlint:standard:function-naming")
internal object ComposableSingletonsBrsSensorServiceViewKt {
    // Service view rendered with a throwaway view model
    internal var lambda_1: @Composable() () -> Unit =
        @Composable {
            BrsSensorServiceView(BrsSharedViewModel(Application()))
        }

    /**
     * Same body as lambda_1; the view model is built without remember, so every composition
     * creates a new one.
     */
    internal var lambda_2: @Composable() () -> Unit =
        @Composable {
            BrsSensorServiceView(BrsSharedViewModel(Application()))
        }

    internal var lambda_3: @Composable() () -> Unit =
        @Composable {
            BrsSensorServiceView(BrsSharedViewModel(Application()))
        }
}
