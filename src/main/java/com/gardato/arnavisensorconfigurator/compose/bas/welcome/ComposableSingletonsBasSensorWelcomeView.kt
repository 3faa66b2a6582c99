/*
 * Holds two composable lambdas, each created once and tied to a fixed integer key, that render
 * BasSensorWelcomeView with all three callback arguments null. Each lambda records source
 * information first. It then skips when the composer allows and the changed bits show no change.
 * Otherwise it renders the view, wrapping the call in trace start and end events only while a
 * trace is in progress.
 */
package com.gardato.arnavisensorconfigurator.compose.bas.welcome

import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

object `ComposableSingletons$BasSensorWelcomeViewKt` {
    @Suppress("UNCHECKED_CAST")
    internal var `lambda-1`: Function2<Composer, Int, Unit> = composableLambdaInstance(-1473895969, false, { composer: Composer, changed: Int ->
        sourceInformation(composer, "C574@19532L22:basSensorWelcomeView.kt#iwylu3")
        // Skipping needs the masked bits to equal exactly 2. For example, changed = 2 gives 2 and
        // may skip, while changed = 3 gives 3 and recomposes.
        if ((changed and 0xb) == 2 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                // Uses the same integer key that was passed to composableLambdaInstance for this
                // lambda.
                traceEventStart(-1473895969, changed, -1, "com.gardato.arnavisensorconfigurator.compose.bas.welcome.ComposableSingletons\$BasSensorWelcomeViewKt.lambda-1.<anonymous> (basSensorWelcomeView.kt:574)")
            }
            // All three callbacks left at their defaults
            BasSensorWelcomeView(null, null, null, composer, 0, 7)
            // Checks the same condition that guarded the start call before ending the trace event.
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }) as Function2<Composer, Int, Unit>

    @Suppress("UNCHECKED_CAST")
    internal var `lambda-2`: Function2<Composer, Int, Unit> = composableLambdaInstance(1063647510, false, { composer: Composer, changed: Int ->
        sourceInformation(composer, "C582@19722L22:basSensorWelcomeView.kt#iwylu3")
        if ((changed and 0xb) == 2 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                traceEventStart(1063647510, changed, -1, "com.gardato.arnavisensorconfigurator.compose.bas.welcome.ComposableSingletons\$BasSensorWelcomeViewKt.lambda-2.<anonymous> (basSensorWelcomeView.kt:582)")
            }
            // Same call as in lambda-1; the two lambdas differ only in their key and recorded
            // source position.
            BasSensorWelcomeView(null, null, null, composer, 0, 7)
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }) as Function2<Composer, Int, Unit>

}
