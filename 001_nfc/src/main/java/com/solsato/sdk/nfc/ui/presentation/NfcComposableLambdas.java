package com.solsato.sdk.nfc.ui.presentation;

import androidx.compose.runtime.internal.ComposableLambda;
import androidx.compose.runtime.internal.ComposableLambdaKt;

public abstract class NfcComposableLambdas {
   public static final ComposableLambda scanSheetLambda;
   public static final ComposableLambda resultDialogLambda;
   public static final ComposableLambda scanDetailLambda;

   static {
      // These lambdas are built once at class load, and every composition reuses the same
      // instances. Each pairs a fixed key with a content singleton.
      ComposableLambda var0 = ComposableLambdaKt.composableLambdaInstance(-2100374822, false, ScanSheetContent.instance);
      scanSheetLambda = var0;
      ComposableLambda var1 = ComposableLambdaKt.composableLambdaInstance(310419464, false, ResultDialogContent.instance);
      resultDialogLambda = var1;
      ComposableLambda var2 = ComposableLambdaKt.composableLambdaInstance(1415012258, false, ScanDetailContent.instance);
      scanDetailLambda = var2;
   }
}
