/*
 * Sealed marker for error types such as AuthError in this package.
 */
package it.evroza.wallet.networking.utils

sealed interface BaseError
