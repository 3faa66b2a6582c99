/*
 * Holds reusable composable lambdas for the main sensor screen. One draws a green back-arrow icon
 * into a row-scoped slot. The other three each render BlsSensorMainView with a view model built
 * from a bare Application instance.
 */
package com.gardato.arnavisensorconfigurator.compose.bls.main

import android.app.Application
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.colorResource
import com.gardato.arnavisensorconfigurator.R
import com.gardato.arnavisensorconfigurator.sharedModel.BlsSharedViewModel

/**
 * With a null contentDescription, Compose treats the icon as decorative, so accessibility services
 * announce nothing for it.
 */
internal val lambda1: @Composable() (RowScope.() -> Unit) = {
    Icon(
      imageVector = Icons.Filled.ArrowBack,
      contentDescription = null,
      tint = colorResource(R.color.green)
    )
}

// Preview content: the main view backed by a standalone view model
internal val lambda2: @Composable() (() -> Unit) = {
    BlsSensorMainView(
      viewModel =
        BlsSharedViewModel(
           Application()))
}

/**
 * Identical to lambda2; because the view model is constructed inside the composable body, every
 * recomposition creates a fresh one.
 */
internal val lambda3: @Composable() (() -> Unit) = {
    BlsSensorMainView(
      viewModel =
        BlsSharedViewModel(
           Application()))
}

internal val lambda4: @Composable() (() -> Unit) = {
    BlsSensorMainView(
      viewModel =
        BlsSharedViewModel(
           Application()))
}
