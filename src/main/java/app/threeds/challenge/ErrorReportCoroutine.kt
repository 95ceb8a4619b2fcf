/*
 * Reports an error message for ChallengeViewModel.reportErrorMessage: the value returned by the
 * repository's sendErrorMessage is passed to the status receiver as a protocol error and posted as
 * the failure Result. Any other exception becomes a runtime error and a failure Result.
 */
package app.threeds.challenge

import co.omise.android.threeds.events.ProtocolErrorEvent
import co.omise.android.threeds.parameters.ErrorMessageParameters

import kotlin.Result

import kotlinx.coroutines.CancellationException

/**
 * Coroutine definition for reporting error messages through the repository
 */
internal class ErrorReportCoroutine(
    private val viewModel: ChallengeViewModel,
    private val parameters: ErrorMessageParameters
) {
    /**
     * Executes the error report call and post the result to the [ChallengeViewModel.challengeResult] LiveData
     */
    suspend fun execute() {
        try {
            viewModel.repository.sendErrorMessage(parameters)
                .apply {
                    viewModel.statusReceiver?.protocolError(
                        ProtocolErrorEvent(
                            viewModel.challengeInfo.sdkTransID,
                            this
                        )
                    )
                    viewModel.challengeResult.postValue(Result.failure(this))
                }
        } catch (e: CancellationException) {
            // Rethrown so cancelling viewModelScope is not reported as an error.
            throw e
        } catch (e: Exception) {
            viewModel.reportRuntimeError(e)
            viewModel.challengeResult.postValue(Result.failure(e))
        }
    }

}
