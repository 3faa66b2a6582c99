/*
 * Sets inclusive, so the popUpTo destination itself is also removed.
 */
package com.gardato.arnavisensorconfigurator.compose

import androidx.navigation.PopUpToBuilder

object BasPopUpToInclusive : (PopUpToBuilder) -> Unit {
    override fun invoke(popUpTo: PopUpToBuilder) {
        popUpTo.inclusive = true
    }

}
