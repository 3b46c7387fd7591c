/*
 * Extends Throwable, not Exception, so catch (e: Exception) will not catch it.
 */
package com.solsato.sdk.nfc.protocol

class DataNotMatchException(exception: Exception) : Throwable(exception)
