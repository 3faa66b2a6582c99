/*
 * Builds the byte frames sent to the sensor during a firmware update, checks its replies, and
 * flattens an Intel-HEX file into one image. Two settings kept per instance shape later frames:
 * the address divisor, chosen per chip by updateAddressBase, and the frame length, set from the
 * MTU by updateMTU. Both should be set before program or verify frames are built. readHexFile
 * checks each line through parseHexLine and applies the segment and linear offsets, and
 * parseHexFile or parseHexFileStartAddress works on the data records it returns.
 */
package com.gardato.arnavisensorconfigurator.service

import android.content.Context
import android.net.Uri

import com.gardato.arnavisensorconfigurator.data.OTACurrentImageInfo
import com.gardato.arnavisensorconfigurator.data.OTAFileElement
import com.gardato.arnavisensorconfigurator.data.OTAFileStruct
import com.gardato.arnavisensorconfigurator.enums.OTAChipType
import com.gardato.arnavisensorconfigurator.enums.OTAImageType

import java.nio.ByteBuffer
import java.nio.ByteOrder

/**
 * Frames of the sensor's firmware update (OTA) protocol, the parsing of its answers, and the
 * Intel-HEX firmware file. Command frames: [command, length, address / addressBase (LE 16 bit),
 * ...]; program and verify frames carry up to frameLength - 4 image bytes.
 */
class OTACommandUtilService {

    /**
     * Divisor applied to flash addresses before they go into the 16-bit address field.
     */
    private var addressBase = ADDRESS_BASE
    /**
     * Frame size for an MTU of 23: (23 - 7) / 16 * 16 + 4 = 20.
     */
    private var frameLength = getSpecificMaxPacketForOTAAlign(DEFAULT_MTU)

    fun getImageInfoCommand2(): ByteArray {
        return commandFrame(COMMAND_INFO)
    }

    fun getEraseCommand(address: Int, blocks: Int): ByteArray {
        val command = commandFrame(COMMAND_ERASE)
        // commandFrame sets byte 1 to 18, and the erase frame overwrites it with 0.
        command[1] = 0
        // Example: address 0x8000 with base 16 goes out as 0x0800, as bytes 00 08. The division
        // truncates, and putShort keeps only the low 16 bits.
        putShort(command, 2, address / addressBase)
        putShort(command, 4, blocks)
        return command
    }

    fun getEraseCommand2(address: Int, blocks: Int): ByteArray {
        return getEraseCommand(address, blocks)
    }

    fun getEndCommand(): ByteArray {
        return commandFrame(COMMAND_END)
    }

    fun getEndCommand2(): ByteArray {
        return getEndCommand()
    }

    /**
     * The largest frame for this MTU whose image part is a multiple of 16 bytes.
     */
    fun getSpecificMaxPacketForOTAAlign(mtu: Int): Int {
        // Subtracts 3 for the ATT header and 4 for the frame header, then rounds down to a
        // multiple of 16. MTU 247 gives 240 → 240 → 244, and MTU 30 gives 23 → 16 → 20.
        return (mtu - 3 - 4) / 16 * 16 + 4
    }

    fun updateAddressBase(chipType: OTAChipType) {
        // Any chip other than CH579, Unknown included, keeps the default base.
        addressBase = if (chipType == OTAChipType.CH579) ADDRESS_BASE_CH579 else ADDRESS_BASE
    }

    fun updateMTU(mtu: Int) {
        frameLength = getSpecificMaxPacketForOTAAlign(mtu)
    }

    fun getProgrammeLength2(data: ByteArray, offset: Int): Int {
        // Example: with frameLength 244, 1000 bytes left from offset give 240, and 100 bytes left
        // give 100.
        return minOf(frameLength - 4, data.size - offset)
    }

    fun getVerifyLength2(data: ByteArray, offset: Int): Int {
        // Verify frames therefore cover the same slices as the program frames.
        return getProgrammeLength2(data, offset)
    }

    /**
     * offset is the flash address, i the index of the first image byte in data.
     */
    fun getProgrammeCommand2(offset: Int, data: ByteArray, i: Int): ByteArray {
        return dataFrame(COMMAND_PROGRAM, offset, data, i)
    }

    fun getVerifyCommand2(offset: Int, data: ByteArray, i: Int): ByteArray {
        return dataFrame(COMMAND_VERIFY, offset, data, i)
    }

    /**
     * 20 bytes: [0] image (1 A, 2 B), [1..4] offset, [5..6] block size, [7..8] chip.
     */
    fun parseImageFromResponse(bytes: ByteArray): OTACurrentImageInfo? {
        // Any other length, an empty reply included, gives null.
        if (bytes.size != INFO_RESPONSE_SIZE) {
            return null
        }
        val buffer = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN)
        val imageType = when (bytes[0].toInt()) {
            1 -> OTAImageType.A
            2 -> OTAImageType.B
            else -> OTAImageType.Unknown
        }
        // Bytes 7 and 8 are masked to 0..255 and compared as a pair, and any pair not listed gives
        // Unknown.
        val chipType = when (bytes[7].toInt() and 0xFF to (bytes[8].toInt() and 0xFF)) {
            0x83 to 0x00 -> OTAChipType.CH583
            0x79 to 0x00 -> OTAChipType.CH579
            0x73 to 0x00 -> OTAChipType.CH573
            0x92 to 0x00 -> OTAChipType.CH592
            0x08 to 0x02 -> OTAChipType.CH32V208
            0x08 to 0xF2 -> OTAChipType.CH32F208
            else -> OTAChipType.Unknown
        }
        // offset is a signed little-endian 32-bit read of bytes 1..4. blockSize is masked to
        // unsigned, so 0xFFFF stays 65535.
        return OTACurrentImageInfo(
            imageType = imageType,
            offset = buffer.getInt(1),
            chipType = chipType,
            blockSize = buffer.getShort(5).toInt() and 0xFFFF
        )
    }

    fun parseEraseResponse(bytes: ByteArray): Boolean {
        // An empty reply fails, and only a first byte of 0 succeeds.
        return bytes.isNotEmpty() && bytes[0].toInt() == 0
    }

    fun parseVerifyResponse(bytes: ByteArray): Boolean {
        return bytes.isNotEmpty() && bytes[0].toInt() == 0
    }

    /**
     * The lowest address that the HEX file holds data for.
     */
    fun parseHexFileStartAddress(context: Context, uri: Uri): Int {
        // readHexFile never returns an empty list, so minOf does not throw here.
        return readHexFile(context, uri).minOf { it.address }
    }

    /**
     * The image from the lowest to the highest address of the HEX file; gaps stay 0xFF (erased).
     */
    fun parseHexFile(context: Context, uri: Uri): ByteBuffer {
        val elements = readHexFile(context, uri)
        val start = elements.minOf { it.address }
        val end = elements.maxOf { it.address + it.length }
        // Example: 16-byte records at 0x1000 and 0x1020 give a 48-byte image, with 0x1010..0x101F
        // left 0xFF. Overlapping records are copied in file order, so the later one wins.
        val image = ByteArray(end - start) { 0xFF.toByte() }
        elements.forEach { it.data.copyInto(image, it.address - start) }
        return ByteBuffer.wrap(image)
    }

    private fun readHexFile(context: Context, uri: Uri): List<OTAFileElement> {
        // A null stream becomes an exception, and use closes the reader once all lines are read.
        val lines = context.contentResolver.openInputStream(uri)?.bufferedReader()?.use { it.readLines() }
            ?: throw Exception("Не удалось открыть файл прошивки")
        val elements = mutableListOf<OTAFileElement>()
        var offset = 0
        // index + 1 counts blank lines too, so error messages name the real line of the file.
        for ((index, line) in lines.withIndex()) {
            if (line.isBlank()) continue
            val record = parseHexLine(line.trim(), index + 1)
            // A data record's absolute address is the offset in force when it was read plus its
            // own 16-bit address.
            record.offset = offset
            when (record.type) {
                HEX_DATA -> elements.add(OTAFileElement(record.length, record.offset + record.address, record.data))
                // Lines after the end record are not parsed.
                HEX_END -> break
                // Example: 0x1000 gives an offset of 0x10000. Other record types keep the current
                // offset.
                HEX_SEGMENT_ADDRESS -> offset = readUnsignedShort(record.data) * 16
                // Example: 0x0800 gives an offset of 0x08000000.
                HEX_LINEAR_ADDRESS -> offset = readUnsignedShort(record.data) shl 16
            }
        }
        if (elements.isEmpty()) {
            throw Exception("Файл прошивки не содержит данных")
        }
        return elements
    }

    /**
     * ":LLAAAATT<data>CC", where the bytes from LL to CC add up to 0 (mod 256).
     */
    private fun parseHexLine(line: String, number: Int): OTAFileStruct {
        // Each pair of hex digits after the colon becomes one value, and a pair that is not hex
        // becomes null.
        val bytes = line.substring(1).chunked(2).map { it.toIntOrNull(16) }
        // The byte count must equal LL + 5: one length byte, two address bytes, one type byte, LL
        // data bytes and one checksum byte.
        if (!line.startsWith(":") || line.length % 2 != 1 || bytes.size < 5 || bytes.any { it == null } ||
            bytes.size != bytes[0]!! + 5
        ) {
            throw Exception("Неверный формат файла прошивки, строка $number")
        }
        val values = bytes.map { it!! }
        // Example: ":00000001FF" sums to 0x100, whose low byte is 0, so it passes.
        if (values.sum() and 0xFF != 0) {
            throw Exception("Ошибка контрольной суммы файла прошивки, строка $number")
        }
        return OTAFileStruct(
            length = values[0],
            address = values[1] shl 8 or values[2],
            type = values[3],
            data = ByteArray(values[0]) { values[4 + it].toByte() },
            check = values.last()
        )
    }

    private fun readUnsignedShort(data: ByteArray): Int {
        // Big-endian, unlike putShort, which writes little-endian.
        return (data[0].toInt() and 0xFF) shl 8 or (data[1].toInt() and 0xFF)
    }

    private fun commandFrame(command: Int): ByteArray {
        val frame = ByteArray(COMMAND_SIZE)
        frame[0] = command.toByte()
        // Byte 1 gives the count of bytes after the two-byte header.
        frame[1] = (COMMAND_SIZE - 2).toByte()
        return frame
    }

    private fun dataFrame(command: Int, address: Int, data: ByteArray, i: Int): ByteArray {
        // The frame is sized to the data actually left, so the last frame can be shorter than
        // frameLength.
        val length = getProgrammeLength2(data, i)
        val frame = ByteArray(4 + length)
        frame[0] = command.toByte()
        frame[1] = length.toByte()
        putShort(frame, 2, address / addressBase)
        data.copyInto(frame, 4, i, i + length)
        return frame
    }

    private fun putShort(frame: ByteArray, index: Int, value: Int) {
        // Low byte first, and toByte keeps 8 bits of each.
        frame[index] = value.toByte()
        frame[index + 1] = (value shr 8).toByte()
    }

    private companion object {
        const val COMMAND_PROGRAM = 0x80
        const val COMMAND_ERASE = 0x81
        const val COMMAND_VERIFY = 0x82
        const val COMMAND_END = 0x83
        const val COMMAND_INFO = 0x84

        const val COMMAND_SIZE = 20
        const val INFO_RESPONSE_SIZE = 20
        const val DEFAULT_MTU = 23
        const val ADDRESS_BASE = 16
        const val ADDRESS_BASE_CH579 = 4

        const val HEX_DATA = 0
        const val HEX_END = 1
        const val HEX_SEGMENT_ADDRESS = 2
        const val HEX_LINEAR_ADDRESS = 4
    }
}
