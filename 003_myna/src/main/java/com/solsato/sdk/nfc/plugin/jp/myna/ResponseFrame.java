/*
 * Carries one response frame: a tag, a size value and payload bytes.
 */
package com.solsato.sdk.nfc.plugin.jp.myna;

public final class ResponseFrame {
    public final int tag;
    public final int size;
    public final byte[] payload;

    public ResponseFrame(int tag, int size, byte[] payload) {
        this.tag = tag;
        this.size = size;
        // The array is kept by reference, so caller changes show through getPayload.
        this.payload = payload;
    }

    public final int getTag() {
        return tag;
    }

    public final int getSize() {
        return size;
    }

    public final byte[] getPayload() {
        return payload;
    }
}
