/*
 * Holds ready-made composable lambdas for the main sensor screen: a green back-arrow icon that
 * needs a RowScope receiver, and three identical lambdas that each render BrsSensorMainView.
 */
package com.gardato.arnavisensorconfigurator.compose.brs.main

import android.app.Application
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.colorResource
import com.gardato.arnavisensorconfigurator.R
import com.gardato.arnavisensorconfigurator.sharedModel.BrsSharedViewModel

/**
 * The null contentDescription leaves the icon without a spoken label for accessibility services.
 */
internal val lambda1: @Composable RowScope.() -> Unit = { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = null, tint = colorResource(R.color.green)) }


/**
 * Each call constructs a fresh BrsSharedViewModel over a directly created Application(), so every
 * composition starts from new view model state, and lambdas three and four behave the same way.
 */
internal val lambda2: @Composable () -> Unit = {BrsSensorMainView(viewModel = BrsSharedViewModel(Application()))}

internal val lambda3: @Composable () -> Unit = { BrsSensorMainView(viewModel = BrsSharedViewModel(Application())) }


internal val lambda4: @Composable () -> Unit = { BrsSensorMainView(viewModel = BrsSharedViewModel(Application())) }
