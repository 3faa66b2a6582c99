/*
 * Pops the back stack up to destination id 0, inclusively, then launches single-top.
 */
package com.gardato.arnavisensorconfigurator.compose

import androidx.navigation.NavOptionsBuilder

object BasFindDeviceOptions : (NavOptionsBuilder) -> Unit {
    override fun invoke(options: NavOptionsBuilder) {
        options.popUpTo(0, BasPopUpToInclusive)
        options.launchSingleTop = true
    }

}
