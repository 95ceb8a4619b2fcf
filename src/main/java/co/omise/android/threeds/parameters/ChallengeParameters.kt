/*
 * Holds one CReq's fields. toJson starts from ChallengeInformation.message with type CReq and adds
 * the optional fields. org.json drops a key whose value is put as null, so only the fields that
 * are set appear. For example, a cancel carries challengeCancel and no other optional field.
 */
package co.omise.android.threeds.parameters

import co.omise.android.threeds.data.models.ChallengeInformation
import co.omise.android.threeds.data.models.ChallengeNoDataEntry
import co.omise.android.threeds.data.models.WhitelistingDataEntry

data class ChallengeParameters(
    val challengeInfo: ChallengeInformation,
    val challengeDataEntry: ChallengeNoDataEntry? = null,
    val oobContinue: String? = null,
    val whitelistingDataEntry: WhitelistingDataEntry? = null,
    val challengeHTMLDataEntry: String? = null,
    val challengeCancel: String? = null
) {
    fun toJson() = challengeInfo.message("CReq")
        .put("challengeNoEntry", challengeDataEntry?.value)
        .put("oobContinue", oobContinue)
        .put("whitelistingDataEntry", whitelistingDataEntry?.value)
        .put("challengeHTMLDataEntry", challengeHTMLDataEntry)
        .put("challengeCancel", challengeCancel)
}
