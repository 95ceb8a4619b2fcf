/*
 * Holds one transaction's ACS URL and identifiers. It is Serializable so it can travel as an
 * intent extra. message() starts outgoing JSON with the given type, the version and the three
 * transaction IDs.
 */
package co.omise.android.threeds.data.models

import java.io.Serializable
import org.json.JSONObject

data class ChallengeInformation(
    val acsUrl: String,
    val sdkTransID: String,
    val acsTransID: String,
    val threeDSServerTransID: String,
    val messageVersion: String
) : Serializable {
    fun message(messageType: String) = JSONObject()
        .put("messageType", messageType)
        .put("messageVersion", messageVersion)
        .put("sdkTransID", sdkTransID)
        .put("acsTransID", acsTransID)
        .put("threeDSServerTransID", threeDSServerTransID)
}
