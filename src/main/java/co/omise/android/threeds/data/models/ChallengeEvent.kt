package co.omise.android.threeds.data.models

/**
 * Pairs a request kind with a ChallengeResponse. The activity checks both to decide whether to
 * finish.
 */
data class ChallengeEvent(val type: ChallengeEventType, val response: ChallengeResponse)
