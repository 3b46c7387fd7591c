/*
 * Declares an abstract holder type with a no-argument constructor.
 */
package com.solsato.sdk.nfc.plugin.jp.myna;

import java.util.LinkedHashMap;

public abstract class SessionMapHolder {

    public SessionMapHolder() {
        new LinkedHashMap<>();
    }
}
