/*
 * Turns an SDKProtocolException into an Erro message for this transaction. It adds the exception's
 * code value, description and detail to the common header. Example: transactionTimedOut gives
 * errorCode 402 with detail "No reply in time."
 */
package co.omise.android.threeds.parameters

import co.omise.android.threeds.data.models.ChallengeInformation
import co.omise.android.threeds.errors.SDKProtocolException
import co.omise.android.threeds.events.ErrorMessage

data class ErrorMessageParameters(val challengeInfo: ChallengeInformation, val exception: SDKProtocolException) {
    fun toErrorMessage() = ErrorMessage(
        challengeInfo.message("Erro")
            .put("errorCode", exception.errorCode.value)
            .put("errorDescription", exception.errorDescription)
            .put("errorDetail", exception.errorDetail)
    )
}
