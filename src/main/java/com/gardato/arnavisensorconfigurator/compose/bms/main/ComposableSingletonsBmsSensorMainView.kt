/*
 * Keeps five composable lambdas for the BMS main screen in fields of one singleton, so each is
 * created once when the object is set up and reused across compositions. Two serve as button
 * contents: a back arrow icon tinted green and a text label colored from text1. The other three
 * each render BmsSensorMainView over a BmsSharedViewModel built on a new Application. Every body
 * follows one order: source information, the $changed skip test, optional trace start, content,
 * optional trace end, or skipToGroupEnd when skipped.
 */
package com.gardato.arnavisensorconfigurator.compose.bms.main

import android.app.Application
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.unit.sp
import com.gardato.arnavisensorconfigurator.R
import com.gardato.arnavisensorconfigurator.sharedModel.BmsSharedViewModel

// Cached composable lambdas of the BMS main screen; each body is skipped when its inputs are unchanged.
object `ComposableSingletons$BmsSensorMainViewKt` {
  /**
   * Icon content for a button; the RowScope receiver is not read.
   */
  internal val lambda_1: (RowScope, Composer, Int) -> Unit = composableLambdaInstance(
      -577826091,
      false
      ) { `$this$Button`: RowScope, `$composer`: Composer, `$changed`: Int ->
      sourceInformation(`$composer`,
      "C117@5198L28,114@5037L216:BmsSensorMainView.kt#xe694s")
      // $changed and 81 is compared with 16: $changed = 80 gives 80, which is not 16, so the body
      // runs; $changed = 16 with a skipping composer skips.
      if (`$changed` and 81 != 16 || !`$composer`.skipping) {
        if (isTraceInProgress()) {
            traceEventStart(-577826091, `$changed`, -1,
            "com.gardato.arnavisensorconfigurator.compose.bms.main.ComposableSingletons${'$'}BmsSensorMainViewKt.lambda-1.<anonymous> (BmsSensorMainView.kt:114)")
            }
            // The auto-mirrored arrow flips direction in right-to-left layouts, and the null
            // content description leaves it without a spoken label for accessibility services.
            Icon(Icons.AutoMirrored.Filled.ArrowBack,
              null,
              tint= colorResource(R.color.green))
        if (isTraceInProgress()) {
            traceEventEnd()
            }
        } else {
          // Skipping jumps past the group and keeps the icon emitted on the last run.
          `$composer`.skipToGroupEnd()
          }
      } as (RowScope, Composer, Int) -> Unit

  /**
   * Second button content, which again ignores its receiver.
   */
  internal val lambda_2: (RowScope, Composer, Int) -> Unit =
      composableLambdaInstance(
          -428482588,
          false) {
          `$this$Button`: RowScope,
          `$composer`: Composer,
          `$changed`: Int ->
          sourceInformation(`$composer`,
          "C327@15818L28,325@15710L225:BmsSensorMainView.kt#xe694s")
          // 0b01010001 equals 81, so this is the same test as in lambda_1, written in binary.
          if (`$changed` and 0b01010001 != 16 || !`$composer`
              .skipping) {
          if (isTraceInProgress()) {
      traceEventStart(-428482588, `$changed`, -1,
          "com.gardato.arnavisensorconfigurator.compose.bms.main.ComposableSingletons${"$"}BmsSensorMainViewKt.lambda-2.<anonymous> (BmsSensorMainView.kt:325)")
            }
            // Text and size are literals; the color follows R.color.text1, unlike the green tint
            // of the icon.
            Text(
              text = "калибровать",
              color = colorResource(R.color.text1),
              fontSize = 14.sp,)
        if (isTraceInProgress()) {
            traceEventEnd()
            }
        } else {
          `$composer`.skipToGroupEnd()
          }
      } as (RowScope, Composer, Int) -> Unit

  internal val lambda_3: (Composer, Int) -> Unit =
      composableLambdaInstance(
          -1643718584,
          false) {
          `$composer`: Composer,
          `$changed`: Int ->
          sourceInformation(`$composer`,
          "C680@32348L86:BmsSensorMainView.kt#xe694s")
          // Mask 0b1011 against 0b0010: $changed = 10 gives 10 and the body runs, while $changed =
          // 2 may skip.
          if (`$changed` and 0b1011 != 0b0010 || !`$composer`
              .skipping) {
          if (isTraceInProgress()) {
      traceEventStart(-1643718584, `$changed`, -1,
          "com.gardato.arnavisensorconfigurator.compose.bms.main.ComposableSingletons${"$"}BmsSensorMainViewKt.lambda-3.<anonymous> (BmsSensorMainView.kt:680)")
            }
            // A fresh view model on a new Application is built at every run of the body, so the
            // instance is not reused.
            BmsSensorMainView(
                BmsSharedViewModel(
              Application()
                ))
          // Closes the trace span opened above when tracing is on.
          if (isTraceInProgress()) {
      traceEventEnd()
      }
      } else {
      `$composer`.skipToGroupEnd()
      }
      } as (Composer, Int) -> Unit

  internal val lambda_4: (Composer, Int) -> Unit =
      composableLambdaInstance(
          1459392789,
          false) {
          `$composer`: Composer,
          `$changed`: Int ->
          sourceInformation(`$composer`,
          "C690@32599L86:BmsSensorMainView.kt#xe694s")
          if (`$changed` and 0b1011 != 0b0010 || !`$composer`
          .skipping) {
          if (isTraceInProgress()) {
          traceEventStart(1459392789, `$changed`, -1,
          "com.gardato.arnavisensorconfigurator.compose.bms.main.ComposableSingletons${"$"}BmsSensorMainViewKt.lambda-4.<anonymous> (BmsSensorMainView.kt:690)")
                }
                // Same content as lambda_3; only the key, source information and trace name
                // differ.
                BmsSensorMainView(
                    BmsSharedViewModel(
                  Application()
                    ))
                if (isTraceInProgress()) {
      traceEventEnd()
      }
      } else {
      `$composer`.skipToGroupEnd()
      }
      } as (Composer, Int) -> Unit

  internal val lambda_5: (Composer, Int) -> Unit =
      composableLambdaInstance(
          1094716220,
          false) {
          `$composer`: Composer,
          `$changed`: Int ->
          sourceInformation(`$composer`,
          "C700@32824L86:BmsSensorMainView.kt#xe694s")
          if (`$changed` and 0b1011 != 0b0010 || !`$composer`
          .skipping) {
          if (isTraceInProgress()) {
          traceEventStart(1094716220, `$changed`, -1,
          "com.gardato.arnavisensorconfigurator.compose.bms.main.ComposableSingletons${"$"}BmsSensorMainViewKt.lambda-5.<anonymous> (BmsSensorMainView.kt:700)")
                }
                // Same content as lambda_3 and lambda_4, with its own key and trace name.
                BmsSensorMainView(
                    BmsSharedViewModel(
                  Application()
                    ))
                if (isTraceInProgress()) {
      traceEventEnd()
      }
      } else {
      `$composer`.skipToGroupEnd()
      }
      } as (Composer, Int) -> Unit
}
