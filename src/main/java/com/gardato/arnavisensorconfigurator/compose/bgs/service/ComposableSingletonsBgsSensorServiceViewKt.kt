/*
 * Holds three identical composable lambdas. Each one builds its own BgsSharedViewModel over a
 * newly constructed Application and renders BgsSensorServiceView with it.
 */
package com.gardato.arnavisensorconfigurator.compose.bgs.service

import android.app.Application
import androidx.compose.runtime.Composable
import com.gardato.arnavisensorconfigurator.sharedModel.BgsSharedViewModel

/**
 * Nothing is remembered here, so every invocation creates a fresh view model and no state carries
 * over.
 */
@Suppress("ktlint:standard:property-naming")
internal val lambda1: @Composable () -> Unit =
    {
        BgsSensorServiceView(BgsSharedViewModel(Application()))
    }

/**
 * Same body as lambda1, with its own separate view model instance.
 */
@Suppress("ktlint:standard:property-naming")
internal val lambda2: @Composable () -> Unit =
    {
        BgsSensorServiceView(BgsSharedViewModel(Application()))
    }

/**
 * Same body again, with no instance shared with lambda1 or lambda2.
 */
@Suppress("ktlint:standard:property-naming")
internal val lambda3: @Composable () -> Unit =
    {
        BgsSensorServiceView(BgsSharedViewModel(Application()))
    }
