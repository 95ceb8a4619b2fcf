/*
 * Maps the CRes challengeCompletionInd value, Y or N, to an enum.
 */
package co.omise.android.threeds.data.models

enum class ChallengeCompletionIndicator(val value: String) {
    CHALLENGE_COMPLETED("Y"),
    CHALLENGE_NOT_COMPLETED("N")
}
