/*
 * Pairs the SDK transaction ID with the ErrorMessage passed to protocolError().
 */
package co.omise.android.threeds.events

data class ProtocolErrorEvent(val sdkTransID: String, val errorMessage: ErrorMessage)
