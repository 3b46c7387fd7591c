/*
 * Holds one composable lambda, built at class load around DialogLambdaSingleton.INSTANCE and keyed
 * 378911760, the same key its trace events use.
 */
package com.solsato.sdk.nfc.ui.presentation;

import androidx.compose.runtime.internal.ComposableLambda;
import androidx.compose.runtime.internal.ComposableLambdaKt;

public abstract class AuthmeNfcDialogComposables {
   public static final ComposableLambda dialogLambda;

   static {
      dialogLambda = ComposableLambdaKt.composableLambdaInstance(378911760, false, DialogLambdaSingleton.INSTANCE);
   }
}
