/*
 * Callbacks that report the challenge outcome to the app. ChallengeActivity takes one from its
 * companion and calls cancelled() for a cancel result.
 */
package co.omise.android.threeds.core

import co.omise.android.threeds.events.CompletionEvent
import co.omise.android.threeds.events.ProtocolErrorEvent
import co.omise.android.threeds.events.RuntimeErrorEvent

interface ChallengeStatusReceiver {
    fun completed(completionEvent: CompletionEvent)
    fun cancelled()
    fun timedout()
    fun protocolError(protocolErrorEvent: ProtocolErrorEvent)
    fun runtimeError(runtimeErrorEvent: RuntimeErrorEvent)
}
