package com.solsato.sdk.nfc.ui.presentation;

import androidx.compose.runtime.internal.ComposableLambda;
import androidx.compose.runtime.internal.ComposableLambdaKt;

public abstract class NfcResultComposables {
   public static final ComposableLambda topBarLambda;
   public static final ComposableLambda topBarWithTitleLambda;

   static {
      // topBarLambda is assigned first; TopBarLambdaSingleton reads it only when invoked, never
      // during this static block.
      ComposableLambda var0 = ComposableLambdaKt.composableLambdaInstance(769038100, false, TopBarContent.instance);
      topBarLambda = var0;
      ComposableLambda var1 = ComposableLambdaKt.composableLambdaInstance(-540867760, false, TopBarLambdaSingleton.INSTANCE);
      topBarWithTitleLambda = var1;
   }
}
