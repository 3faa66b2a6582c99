/*
 * Delegates directly to the given view model's OTAProgramStep3 and adds no logic of its own.
 */
package com.gardato.arnavisensorconfigurator.sharedModel

fun otaStep3Starter(viewModel: BtsSharedViewModel) {
    viewModel.OTAProgramStep3()
}
