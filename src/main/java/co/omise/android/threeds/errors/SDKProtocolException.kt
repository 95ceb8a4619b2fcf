/*
 * A protocol failure whose code, description and detail ErrorMessageParameters copies into an Erro
 * message. The description is also the exception's message.
 */
package co.omise.android.threeds.errors

import co.omise.android.threeds.data.models.ErrorCode

data class SDKProtocolException(val errorCode: ErrorCode, val errorDescription: String, val errorDetail: String) :
    Exception(errorDescription) {
    companion object {
        fun transactionTimedOut() =
            SDKProtocolException(ErrorCode.TransactionTimedOut, "Transaction timed-out.", "No reply in time.")
    }
}
