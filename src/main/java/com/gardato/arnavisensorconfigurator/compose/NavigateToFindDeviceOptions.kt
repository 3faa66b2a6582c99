/*
 * Navigation options that clear the back stack and prevent a duplicate top entry.
 */
package com.gardato.arnavisensorconfigurator.compose

import androidx.navigation.NavOptionsBuilder

val navigateToFindDeviceOptions: NavOptionsBuilder.() -> Unit = {
    popUpTo(0) { inclusive = true }
    launchSingleTop = true
}
