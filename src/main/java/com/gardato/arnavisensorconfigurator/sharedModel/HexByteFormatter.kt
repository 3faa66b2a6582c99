/*
 * Renders a byte as two uppercase hex digits (for example, -1 gives FF); its type matches
 * joinToString's transform.
 */
package com.gardato.arnavisensorconfigurator.sharedModel

internal object HexByteFormatter : (Byte) -> CharSequence {
    override fun invoke(b: Byte): CharSequence = "%02X".format(b)
}
