/*
 * Checks that calculateScale sorts the litre values into ticks 0, 30, 50 and tops the axis at 50.
 */
package com.gardato.arnavisensorconfigurator.compose.chart

import org.junit.Assert.assertEquals
import org.junit.Test

class LineChartScreenTest {

    @Test
    fun theLitresAxisRisesToTheLargestValueWhateverTheTableOrder() {
        assertEquals(GraphAxis(listOf(0f, 30f, 50f), 50f), calculateScale(listOf(0, 50, 30)))
    }
}
