/*
 * An Erro message kept as JSON and thrown. errorCode is read as text and is empty when absent.
 */
package co.omise.android.threeds.events

import org.json.JSONObject

class ErrorMessage(val json: JSONObject) : Exception(json.optString("errorDescription")) {
    val errorCode: String = json.optString("errorCode")
}
