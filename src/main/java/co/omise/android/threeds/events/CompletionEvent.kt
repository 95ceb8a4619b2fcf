/*
 * The outcome passed to completed(): the SDK transaction ID and the transaction status.
 */
package co.omise.android.threeds.events

import co.omise.android.threeds.data.models.TransactionStatus

data class CompletionEvent(val sdkTransID: String, val transactionStatus: TransactionStatus)
