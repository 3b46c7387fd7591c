/*
 * Wraps any Throwable as the cause of a single connection failure type.
 */
package com.solsato.sdk.nfc.data

class ConnectionException(t: Throwable) : Exception(t)
