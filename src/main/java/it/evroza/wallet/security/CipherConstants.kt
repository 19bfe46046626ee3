/*
 * Security constants: PKCE challenge settings, preference names and a key size.
 */
package it.evroza.wallet.security

import android.util.Base64

internal object CipherConstants {
	const val CODE_VERIFIER_BYTE_LENGTH = 64
	const val CODE_CHALLENGE_METHOD = "S256"
	/**
	 * Unpadded URL-safe Base64 without line wraps: 64 bytes become 86 characters.
	 */
	const val CODE_CHALLENGE_ENCODING = Base64.NO_WRAP or Base64.NO_PADDING or Base64.URL_SAFE
	const val SHARED_PREF_JWT_KEY_A = "JWTKey_A"
	const val SECURE_SHARED_PREFS = "NexiWalletSecurePreferences"
	const val KEY_PAIR_GENERATOR_SIZE = 2048
}
