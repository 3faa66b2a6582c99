/*
 * Forwards to the view model's OTAProgramStep3 and returns its result.
 */
package com.gardato.arnavisensorconfigurator.sharedModel

internal fun runOtaProgramStep3(viewModel: BrsSharedViewModel) = viewModel.OTAProgramStep3()
