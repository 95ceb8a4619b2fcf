package app.threeds.challenge

import co.omise.android.threeds.errors.SDKProtocolException
import co.omise.android.threeds.parameters.ErrorMessageParameters

import kotlinx.coroutines.delay

/**
 * Coroutine block that runs after the SDK timeout period, notifies the receiver
 * and reports a transaction timed-out error message.
 */
internal class TimeoutCoroutine(private val viewModel: ChallengeViewModel) {
    /**
     * The delay is cancellable. If the calling coroutine is cancelled first, neither the receiver
     * nor the report is notified.
     */
    suspend fun execute() {
        delay(viewModel.timeoutMillis)
        viewModel.statusReceiver?.timedout()
        // timeoutSignal fires once the report job ends, whether it succeeded, failed or was
        // cancelled.
        viewModel.reportErrorMessage(
            ErrorMessageParameters(
                viewModel.challengeInfo,
                SDKProtocolException.transactionTimedOut()
                    .copy(errorDetail = "The SDK Maximum time-out is exceeded.", errorDescription = "Transaction timed-out.")
            )
        )
            .invokeOnCompletion { viewModel.timeoutSignal.postValue(Unit) }
    }
}
