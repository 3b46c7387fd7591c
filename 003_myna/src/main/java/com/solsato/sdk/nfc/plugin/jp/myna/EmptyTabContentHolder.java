/*
 * Holds one shared Compose lambda, created once when the class loads, that wraps
 * EmptyTabContent.INSTANCE for reuse.
 */
package com.solsato.sdk.nfc.plugin.jp.myna;

import androidx.compose.runtime.internal.ComposableLambda;
import androidx.compose.runtime.internal.ComposableLambdaKt;

public abstract class EmptyTabContentHolder {

    public static final ComposableLambda content =
            ComposableLambdaKt.composableLambdaInstance(-123067435, false, EmptyTabContent.INSTANCE);
}
