/*
 * Its one value, Y, is what ChallengeParameters writes as challengeNoEntry.
 */
package co.omise.android.threeds.data.models

enum class ChallengeNoDataEntry(val value: String) {
    NO_DATA_ENTRY("Y")
}
