/*
 * Each field is created once when the object is initialised and then holds the same lambda
 * instance. All three render BtsSensorServiceView and differ only in the key given to
 * composableLambdaInstance.
 */
package com.gardato.arnavisensorconfigurator.compose.bts.service

import android.app.Application
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance
import com.gardato.arnavisensorconfigurator.sharedModel.BtsSharedViewModel

// Cached composable lambdas that show the service view with a fresh view model
object `ComposableSingletons$BtsSensorServiceViewKt` {

    internal var lambda_1: @Composable () -> Unit = composableLambdaInstance(
        1932521811,
        false,
        @Composable {
            // Each invocation constructs its own Application and BtsSharedViewModel, so every run
            // of this lambda starts from new instances rather than shared ones.
            BtsSensorServiceView(BtsSharedViewModel(Application()))
        },
    ) as @Composable () -> Unit

    internal var lambda_2: @Composable () -> Unit = composableLambdaInstance(
        -575629674,
        false,
        @Composable {
            BtsSensorServiceView(BtsSharedViewModel(Application()))
        },
    ) as @Composable () -> Unit

    internal var lambda_3: @Composable () -> Unit = composableLambdaInstance(
        649659965,
        false,
        @Composable {
            BtsSensorServiceView(BtsSharedViewModel(Application()))
        },
    ) as @Composable () -> Unit
}
