/*
 * Its one value, Y, is sent as whitelistingDataEntry when the whitelist box is checked.
 */
package co.omise.android.threeds.data.models

enum class WhitelistingDataEntry(val value: String) {
    WHITELISTED("Y")
}
