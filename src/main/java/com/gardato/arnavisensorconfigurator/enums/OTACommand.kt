/*
 * Plain enum of OTA command identifiers whose constants carry no codes or data, so only their
 * names and ordinal positions tell them apart, and reordering them changes those ordinals.
 */
package com.gardato.arnavisensorconfigurator.enums

enum class OTACommand {
    INFORMATION,
    ERASE,
    PROGRAM,
    PROGRAM_VERIFY,
    VERIFY,
    END_PRE,
    END,
    STOP,
    RESTART,
    IMAGE_INFO,
    HEARTBEAT,
    INVISIBLE_MODE,
    GET_INFO,
    START,
    SET_BAUDRATE_SYNCLESS,
    SET_BAUDRATE_3AEC0,
    ENCRYPT,
    CRC,
    IDENTIFY,
    ERASE_ALL,
    ERASE_EXT,
    ERASE_ALM,
    PROGRAMMING,
    RESET,
}
