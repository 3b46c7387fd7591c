package com.solsato.sdk.nfc.ui.presentation;

import androidx.compose.runtime.internal.ComposableLambda;
import androidx.compose.runtime.internal.ComposableLambdaKt;

public abstract class NfcResultComposables {
   public static final ComposableLambda topBarTitleLambda;
   public static final ComposableLambda topBarWithTitleLambda;

   static {
      // topBarTitleLambda is assigned first; TopBarWithTitleContent reads it only when invoked, never
      // during this static block.
      topBarTitleLambda = ComposableLambdaKt.composableLambdaInstance(769038100, false, TopBarTitleContent.instance);
      topBarWithTitleLambda = ComposableLambdaKt.composableLambdaInstance(-540867760, false, TopBarWithTitleContent.INSTANCE);
   }
}
