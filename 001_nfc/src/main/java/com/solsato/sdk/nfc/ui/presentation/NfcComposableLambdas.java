/*
 * Creates three composable lambdas once, at class load, for the scan title, the close icon and the
 * scan button label. Each wraps a shared content instance under its own fixed key, so callers read
 * these static fields rather than building new lambdas.
 */
package com.solsato.sdk.nfc.ui.presentation;

import androidx.compose.runtime.internal.ComposableLambda;
import androidx.compose.runtime.internal.ComposableLambdaKt;

public abstract class NfcComposableLambdas {
   public static final ComposableLambda scanTitleLambda;
   public static final ComposableLambda closeIconLambda;
   public static final ComposableLambda scanButtonLabelLambda;

   static {
      scanTitleLambda = ComposableLambdaKt.composableLambdaInstance(-2100374822, false, ScanTitleContent.instance);
      closeIconLambda = ComposableLambdaKt.composableLambdaInstance(310419464, false, CloseIconContent.instance);
      scanButtonLabelLambda = ComposableLambdaKt.composableLambdaInstance(1415012258, false, ScanButtonLabelContent.instance);
   }
}
