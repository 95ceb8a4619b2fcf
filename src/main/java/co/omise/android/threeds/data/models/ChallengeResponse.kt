/*
 * A parsed CRes: the two HTML pages, the completion indicator and the transaction status. fromJson
 * returns null unless messageType is CRes and challengeCompletionInd is Y or N, and the repository
 * treats null as an invalid message.
 */
package co.omise.android.threeds.data.models

import org.json.JSONObject

data class ChallengeResponse(
    val acsHTML: String?,
    val acsHTMLRefresh: String?,
    val challengeCompletionInd: ChallengeCompletionIndicator,
    val transStatus: TransactionStatus?
) {
    companion object {
        /**
         * A missing key reads as an empty string, which matches no status, so transStatus becomes
         * null. Example: {messageType: CRes, challengeCompletionInd: N} gives N with null HTML and
         * a null status.
         */
        fun fromJson(json: JSONObject) = ChallengeCompletionIndicator.values()
            .find { it.value == json.optString("challengeCompletionInd") && json.optString("messageType") == "CRes" }
            ?.let {
                ChallengeResponse(
                    json.optString("acsHTML", null),
                    json.optString("acsHTMLRefresh", null),
                    it,
                    TransactionStatus.values().find { status -> status.value == json.optString("transStatus") }
                )
            }
    }
}
