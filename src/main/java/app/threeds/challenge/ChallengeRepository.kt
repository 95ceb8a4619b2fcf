/*
 * Sends challenge messages as JSON over HTTP to the transaction's ACS URL and turns each reply
 * into a ChallengeResponse. Failures come out as exceptions: an Erro reply as ErrorMessage, a read
 * timeout or unreadable CRes as SDKProtocolException, and other I/O errors as SDKRuntimeException.
 * The last response can be stored here for fragments to read.
 */
package app.threeds.challenge

import co.omise.android.threeds.data.models.ChallengeInformation
import co.omise.android.threeds.data.models.ChallengeResponse
import co.omise.android.threeds.data.models.ErrorCode
import co.omise.android.threeds.errors.SDKProtocolException
import co.omise.android.threeds.errors.SDKRuntimeException
import co.omise.android.threeds.events.ErrorMessage
import co.omise.android.threeds.parameters.ChallengeParameters
import co.omise.android.threeds.parameters.ErrorMessageParameters

import java.io.IOException
import java.net.HttpURLConnection
import java.net.SocketTimeoutException
import java.net.URL

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import org.json.JSONObject

/**
 * The read timeout defaults to 10 s. The tests pass 300 ms to reach the timeout path quickly.
 */
internal class ChallengeRepository(private val challengeInfo: ChallengeInformation, private val readTimeoutMillis: Int = 10_000) {
    var challengeResponse: ChallengeResponse? = null

    fun storeChallengeResponse(response: ChallengeResponse) {
        challengeResponse = response
    }

    suspend fun sendChallengeRequest(parameters: ChallengeParameters): ChallengeResponse {
        val reply = post(parameters.toJson())
        // A reply that is not JSON, such as an empty body, becomes an empty object. fromJson then
        // returns null, so the call fails with 101 and the raw reply as detail.
        val json = runCatching { JSONObject(reply) }.getOrDefault(JSONObject())
        // This check has to come before fromJson, which would otherwise report an Erro reply as an
        // invalid CRes.
        if (json.optString("messageType") == "Erro") throw ErrorMessage(json)
        return ChallengeResponse.fromJson(json) ?: throw SDKProtocolException(ErrorCode.MessageReceivedInvalid, "Invalid CRes.", reply)
    }

    /**
     * Returns the message that was built. The reply body is ignored, but a failed post still
     * throws.
     */
    suspend fun sendErrorMessage(parameters: ErrorMessageParameters) = parameters.toErrorMessage().also { post(it.json) }

    /**
     * The IO dispatcher keeps the blocking connection off the calling thread.
     */
    private suspend fun post(json: JSONObject) = withContext(Dispatchers.IO) {
        try {
            (URL(challengeInfo.acsUrl).openConnection() as HttpURLConnection).run {
                readTimeout = readTimeoutMillis
                // Writing to the output stream turns the request into a POST.
                doOutput = true
                outputStream.use { it.write(json.toString().toByteArray()) }
                inputStream.use { String(it.readBytes()) }
            }
        } catch (e: SocketTimeoutException) {
            // SocketTimeoutException is a kind of IOException, so it has to be caught first to map
            // to 402.
            throw SDKProtocolException.transactionTimedOut()
        } catch (e: IOException) {
            throw SDKRuntimeException(e)
        }
    }
}
