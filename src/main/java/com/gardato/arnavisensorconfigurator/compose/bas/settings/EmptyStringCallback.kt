package com.gardato.arnavisensorconfigurator.compose.bas.settings

/** Ignores text changes of read-only fields. */
internal object EmptyStringCallback : (String) -> Unit {
    /**
     * The new text is discarded, so typing can never change the field's value.
     */
    override fun invoke(value: String) = Unit
}
