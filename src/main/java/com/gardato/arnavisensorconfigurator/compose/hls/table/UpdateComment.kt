/*
 * Text-change callback that passes each new comment to the view model; saving happens on focus
 * loss in CommentFocusHandler.
 */
package com.gardato.arnavisensorconfigurator.compose.hls.table

import com.gardato.arnavisensorconfigurator.sharedModel.HlsSharedViewModel

internal class UpdateComment(
    private val viewModel: HlsSharedViewModel,
) : (String) -> Unit {
    override fun invoke(p1: String) {
        viewModel.setFuelTableComment(p1)
    }
}
