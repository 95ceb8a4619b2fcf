/*
 * Marks a request as a challenge submission or a cancel. The activity calls cancelled() only for
 * CANCEL.
 */
package co.omise.android.threeds.data.models

enum class ChallengeEventType {
    CHALLENGE,
    CANCEL
}
