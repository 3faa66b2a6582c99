/*
 * A string callback that does nothing with the text it receives.
 */
package com.gardato.arnavisensorconfigurator.compose.hls.settings

internal object IgnoreString : Function1<String, Unit> {

    override fun invoke(text: String) { }
}
