/*
 * Maps transStatus Y or N to an enum. Any other value gives null in ChallengeResponse.
 */
package co.omise.android.threeds.data.models

enum class TransactionStatus(val value: String) {
    AUTHENTICATED("Y"),
    NOT_AUTHENTICATED("N")
}
