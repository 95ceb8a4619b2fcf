/*
 * A runtime failure report with a required message and a code that is null by default.
 */
package co.omise.android.threeds.events

data class RuntimeErrorEvent(val errorCode: String? = null, val errorMessage: String)
