/*
 * Declares a file-private singleton () -> Unit whose invoke does nothing.
 */
package com.gardato.arnavisensorconfigurator.compose.bas.service

private object BasSensorServiceViewNoOp5 : () -> Unit { override fun invoke() {} }
