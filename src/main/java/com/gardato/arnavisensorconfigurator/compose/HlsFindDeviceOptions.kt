/*
 * Pops the back stack up to destination id 0, inclusively, then launches single-top.
 */
package com.gardato.arnavisensorconfigurator.compose

import androidx.navigation.NavOptionsBuilder

object HlsFindDeviceOptions : (NavOptionsBuilder) -> Unit {
    override fun invoke(options: NavOptionsBuilder) {
        options.popUpTo(0, HlsPopUpToInclusive)
        options.launchSingleTop = true
    }

}
