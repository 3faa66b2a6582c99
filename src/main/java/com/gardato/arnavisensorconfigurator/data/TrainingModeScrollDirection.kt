/*
 * Lists three scroll options; NONE is the element's default.
 */
package com.gardato.arnavisensorconfigurator.data

enum class TrainingModeScrollDirection {
    NONE,
    UP,
    DOWN
}
