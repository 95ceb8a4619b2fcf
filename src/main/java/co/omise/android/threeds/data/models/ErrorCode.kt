/*
 * The codes that SDKProtocolException uses for an unreadable CRes and for a read timeout.
 */
package co.omise.android.threeds.data.models

enum class ErrorCode(val value: String) {
    MessageReceivedInvalid("101"),
    TransactionTimedOut("402")
}
