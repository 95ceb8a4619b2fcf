/*
 * Wraps a non-protocol failure, such as a repository I/O error, as its cause.
 */
package co.omise.android.threeds.errors

class SDKRuntimeException(cause: Throwable) : RuntimeException(cause)
