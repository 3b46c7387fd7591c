/*
 * Exposes one static Compose lambda, built when the class loads, that wraps
 * GuideBodyContent.INSTANCE as guide body content.
 */
package com.solsato.sdk.nfc.plugin.jp.myna;

import androidx.compose.runtime.internal.ComposableLambda;
import androidx.compose.runtime.internal.ComposableLambdaKt;

public abstract class GuideBodyHolder {

    public static final ComposableLambda content =
            ComposableLambdaKt.composableLambdaInstance(-2051243311, false, GuideBodyContent.INSTANCE);
}
