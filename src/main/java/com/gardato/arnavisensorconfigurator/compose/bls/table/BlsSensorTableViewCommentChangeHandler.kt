/*
 * Passes each comment edit straight to the view model; the save to local storage happens when the
 * comment field loses focus.
 */
package com.gardato.arnavisensorconfigurator.compose.bls.table

import com.gardato.arnavisensorconfigurator.sharedModel.BlsSharedViewModel

internal class BlsSensorTableViewCommentChangeHandler(
    private val viewModel: BlsSharedViewModel
) : (String) -> Unit {

    override fun invoke(value: String) {
        viewModel.setFuelTableComment(value)
    }
}
