/*
 * Runs the challenge exchange for one transaction: sendChallengeEvent launches a repository
 * request in viewModelScope, stores the response and posts the outcome as a Result on
 * challengeResult, which observers read through result. Outcomes also reach the optional
 * statusReceiver as completed, runtimeError or protocolError callbacks. Protocol failures go to
 * reportErrorMessage, whose ErrorReportCoroutine posts the failure later. TimeoutCoroutine uses
 * timeoutMillis, reportErrorMessage and timeoutSignal for the timeout path.
 */
package app.threeds.challenge

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import co.omise.android.threeds.core.ChallengeStatusReceiver
import co.omise.android.threeds.core.ThreeDSConfig
import co.omise.android.threeds.data.models.ChallengeCompletionIndicator
import co.omise.android.threeds.data.models.ChallengeEvent
import co.omise.android.threeds.data.models.ChallengeEventType
import co.omise.android.threeds.data.models.ChallengeInformation
import co.omise.android.threeds.data.models.ChallengeNoDataEntry
import co.omise.android.threeds.data.models.ErrorCode
import co.omise.android.threeds.data.models.TransactionStatus
import co.omise.android.threeds.data.models.WhitelistingDataEntry
import co.omise.android.threeds.errors.SDKProtocolException
import co.omise.android.threeds.errors.SDKRuntimeException
import co.omise.android.threeds.events.CompletionEvent
import co.omise.android.threeds.events.ErrorMessage
import co.omise.android.threeds.events.ProtocolErrorEvent
import co.omise.android.threeds.events.RuntimeErrorEvent
import co.omise.android.threeds.parameters.ChallengeParameters
import co.omise.android.threeds.parameters.ErrorMessageParameters

import kotlin.Result

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * ViewModel that holds business logic to interact with the back end and delegate the
 * progress and result to the class that uses this ViewModel.
 */
internal class ChallengeViewModel(
    val challengeInfo: ChallengeInformation,
    internal val statusReceiver: ChallengeStatusReceiver?,
    internal val repository: ChallengeRepository
) : ViewModel() {

    /**
     * Mutable backing for result, written with postValue by sendChallengeEvent and
     * ErrorReportCoroutine; if several values are posted before the main thread runs, observers
     * may see only the last.
     */
    val challengeResult: MutableLiveData<Result<ChallengeEvent>> = MutableLiveData()
    val result: LiveData<Result<ChallengeEvent>> = challengeResult
    /**
     * Posted by TimeoutCoroutine once its error report job finishes or is cancelled.
     */
    val timeoutSignal: MutableLiveData<Unit> = MutableLiveData()
    val timeout: LiveData<Unit> = timeoutSignal
    /**
     * Read once at construction; TimeoutCoroutine waits this many milliseconds before declaring
     * the timeout.
     */
    internal val timeoutMillis: Long =
        ThreeDSConfig.sdkMaximumTimeoutMillis

    /**
     * Calls the [statusReceiver]'s completed callback
     */
    fun notifyCompleted(status: TransactionStatus?) =
        statusReceiver?.completed(
            CompletionEvent(
                challengeInfo.sdkTransID,
                status ?: TransactionStatus.NOT_AUTHENTICATED
            )
        )

    /**
     * Calls the [statusReceiver]'s runtimeError callback
     */
    fun reportRuntimeError(e: Throwable) =
        statusReceiver?.runtimeError(RuntimeErrorEvent(errorMessage = e.message ?: "Unknown error."))

    /**
     * Returns the launched Job so TimeoutCoroutine can react when the report ends.
     */
    fun reportErrorMessage(parameters: ErrorMessageParameters) = viewModelScope.launch {
        ErrorReportCoroutine(this@ChallengeViewModel, parameters).execute()
    }

    override fun onCleared() {
        // Cancelling the scope stops pending requests and reports; their coroutines rethrow
        // CancellationException instead of posting a failure.
        viewModelScope.cancel()
        super.onCleared()
    }

    /**
     * Blank or null input means no data was entered: input "  " sends NO_DATA_ENTRY with no
     * oobContinue, while "yes" sends oobContinue "yes" and no challengeDataEntry; the whitelisting
     * entry is passed either way.
     */
    fun submitWhitelist(input: String?, whitelistingDataEntry: WhitelistingDataEntry?) =
        ChallengeParameters(challengeInfo)
            .copy(
                challengeDataEntry = if (input.isNullOrBlank()) ChallengeNoDataEntry.NO_DATA_ENTRY else null,
                oobContinue = if (input.isNullOrBlank()) null else input,
                whitelistingDataEntry = whitelistingDataEntry
            )
            .let { sendChallengeEvent(ChallengeEventType.CHALLENGE, it) }

    fun sendChallengeEvent(event: ChallengeEventType, challengeParameters: ChallengeParameters) =
        viewModelScope.launch {
            try {
                repository.sendChallengeRequest(challengeParameters)
                    .also { repository.storeChallengeResponse(it) }
                    .apply {
                        // Completion is reported only when the ACS marks the challenge completed
                        // and the event is not a cancel; the response is posted as success in both
                        // cases.
                        if (challengeCompletionInd == ChallengeCompletionIndicator.CHALLENGE_COMPLETED
                            && event != ChallengeEventType.CANCEL
                        ) {
                            notifyCompleted(transStatus ?: TransactionStatus.NOT_AUTHENTICATED)
                        }
                        challengeResult.postValue(Result.success(ChallengeEvent(event, this)))
                    }
            } catch (e: SDKRuntimeException) {
                reportRuntimeError(e)
                challengeResult.postValue(Result.failure(e))
            } catch (e: SDKProtocolException) {
                // Only a timed-out error is also raised as a runtime error; every protocol error
                // is then reported, and its failure Result comes from ErrorReportCoroutine, not
                // from here.
                if (e.errorCode == ErrorCode.TransactionTimedOut) {
                    statusReceiver?.runtimeError(RuntimeErrorEvent(e.errorCode.value, e.errorDescription))
                }
                reportErrorMessage(
                    ErrorMessageParameters(
                        challengeInfo,
                        e
                    )
                )
            } catch (e: ErrorMessage) {
                statusReceiver?.protocolError(
                    ProtocolErrorEvent(
                        challengeInfo.sdkTransID,
                        e
                    )
                )
                challengeResult.postValue(Result.failure(e))
            } catch (e: CancellationException) {
                // Rethrown so cancellation is not caught by the generic Exception branch and
                // reported as an error.
                throw e
            } catch (e: Exception) {
                reportRuntimeError(e)
                challengeResult.postValue(Result.failure(e))
            }
        }

}
