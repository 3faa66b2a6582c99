package com.gardato.arnavisensorconfigurator.enums

/**
 * Moving or inserting entries shifts the ordinals of those after it.
 */
enum class OTACommand {
    INFORMATION,
    ERASE,
    PROGRAM,
    PROGRAM_VERIFY,
    VERIFY,
    END_PRE,
    END,
    STOP,
}
