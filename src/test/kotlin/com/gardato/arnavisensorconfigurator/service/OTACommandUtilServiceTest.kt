/*
 * Checks OTACommandUtilService on its own, without a connection. It parses an Intel HEX resource
 * into one image and its start address, and rejects a line with a bad checksum. It also builds the
 * frames for each step and parses the sensor's answers. frame builds a 20-byte array whose first
 * bytes are the given values and whose rest is zero.
 */
package com.gardato.arnavisensorconfigurator.service

import android.content.Context
import android.net.Uri
import androidx.test.core.app.ApplicationProvider
import com.gardato.arnavisensorconfigurator.data.OTACurrentImageInfo
import com.gardato.arnavisensorconfigurator.enums.OTAChipType
import com.gardato.arnavisensorconfigurator.enums.OTAImageType
import java.io.File
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class OTACommandUtilServiceTest {

    private val context = ApplicationProvider.getApplicationContext<Context>()
    private val ota = OTACommandUtilService()

    @Test
    fun parsesTheHexFileIntoOneImageFromItsLowestAddress() {
        val uri = Uri.fromFile(File(javaClass.getResource("/ota/firmware.hex")!!.toURI()))

        // The image starts at the lowest record address, 0x11000, and spans 0x24 bytes: 16 + 8
        // data bytes, 8 bytes of 0xFF filling a gap, then 4 more.
        assertEquals(0x11000, ota.parseHexFileStartAddress(context, uri))
        val image = ota.parseHexFile(context, uri)
        assertEquals(0x24, image.capacity())
        val expected = ByteArray(16) { it.toByte() } + ByteArray(8) { (0xA0 + it).toByte() } +
            ByteArray(8) { 0xFF.toByte() } + byteArrayOf(0xDE.toByte(), 0xAD.toByte(), 0xBE.toByte(), 0xEF.toByte())
        assertArrayEquals(expected, image.array())
    }

    @Test
    fun aBrokenHexLineIsRefusedWithItsNumber() {
        val file = File.createTempFile("broken", ".hex").apply {
            writeText(":0400000001020304F2\n:0400040001020304EF\n:00000001FF\n")
        }

        val error = runCatching { ota.parseHexFile(context, Uri.fromFile(file)) }.exceptionOrNull()
        assertEquals("Ошибка контрольной суммы файла прошивки, строка 2", error?.message)
    }

    @Test
    fun buildsTheFramesOfEachStep() {
        assertArrayEquals(frame(0x84, 18), ota.getImageInfoCommand2())
        assertArrayEquals(frame(0x81, 0, 0x00, 0x11, 9, 0), ota.getEraseCommand(0x11000, 9))
        assertArrayEquals(frame(0x83, 18), ota.getEndCommand())

        val data = ByteArray(300) { it.toByte() }
        ota.updateMTU(247)
        // With MTU 247 the max packet is 244 and a programme frame carries 240 data bytes. The
        // verify frame at offset 240 takes the remaining 60 of 300.
        assertEquals(244, ota.getSpecificMaxPacketForOTAAlign(247))
        assertEquals(240, ota.getProgrammeLength2(data, 0))
        val program = ota.getProgrammeCommand2(0x11000, data, 0)
        // The address bytes equal the address divided by 16, low byte first: 0x11000 gives 00 11
        // and 0x110F0 gives 0F 11. After updateAddressBase(CH579) the divisor is 4, giving 00 44.
        assertArrayEquals(byteArrayOf(0x80.toByte(), 240.toByte(), 0x00, 0x11) + data.copyOf(240), program)
        assertEquals(60, ota.getVerifyLength2(data, 240))
        val verify = ota.getVerifyCommand2(0x11000 + 240, data, 240)
        assertArrayEquals(byteArrayOf(0x82.toByte(), 60, 0x0F, 0x11) + data.copyOfRange(240, 300), verify)

        ota.updateAddressBase(OTAChipType.CH579)
        assertArrayEquals(byteArrayOf(0x80.toByte(), 240.toByte(), 0x00, 0x44), ota.getProgrammeCommand2(0x11000, data, 0).copyOf(4))
    }

    @Test
    fun parsesTheAnswersOfImageInfoEraseAndVerify() {
        val info = frame(2, 0x00, 0x40, 0x00, 0x00, 0x00, 0x10, 0x83, 0x00)
        assertEquals(OTACurrentImageInfo(OTAImageType.B, 0x4000, OTAChipType.CH583, 4096), ota.parseImageFromResponse(info))
        // An answer one byte short of the 20-byte frame yields null.
        assertNull(ota.parseImageFromResponse(info.copyOf(19)))
        assertTrue(ota.parseEraseResponse(byteArrayOf(0)))
        assertFalse(ota.parseEraseResponse(byteArrayOf(1)))
        // An empty verify answer counts as failure.
        assertFalse(ota.parseVerifyResponse(byteArrayOf()))
    }

    private fun frame(vararg head: Int) = ByteArray(20).also { head.forEachIndexed { i, b -> it[i] = b.toByte() } }
}
