/*
 * The process-wide challenge time limit in milliseconds, five minutes by default.
 */
package co.omise.android.threeds.core

object ThreeDSConfig {
    var sdkMaximumTimeoutMillis = 300_000L
}
