/*
 * Encrypts and decrypts strings with an RSA key pair kept in the Android Keystore under one alias,
 * as URL-safe Base64 text. encrypt creates the key pair on first use, while decrypt requires it to
 * exist already. Decryption tries OAEP first. If that throws, it falls back to PKCS#1 v1.5, then
 * re-encrypts the plaintext with OAEP in the background and saves it as the PIN preference. clear
 * deletes the alias, after which earlier ciphertexts can no longer be decrypted.
 */
package it.evroza.wallet.security

import android.content.Context
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import android.util.Base64
import it.evroza.wallet.NexiWallet
import it.evroza.wallet.preferences.Preferences
import it.evroza.wallet.preferences.PreferencesKeys
import java.nio.charset.Charset
import java.security.KeyPair
import java.security.KeyPairGenerator
import java.security.KeyStore
import java.security.PrivateKey
import java.security.PublicKey
import java.security.spec.MGF1ParameterSpec
import java.util.Calendar
import javax.crypto.Cipher
import javax.crypto.spec.OAEPParameterSpec
import javax.crypto.spec.PSource
import javax.security.auth.x500.X500Principal
import kotlinx.coroutines.Dispatchers
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal object EncryptionManager {

	private const val KEYSTORE_TYPE = "AndroidKeyStore"
	private const val KEY_PAIR_GENERATOR_SIZE = 4096
	private const val KEY_PAIR_GENERATOR_PROVIDER = KEYSTORE_TYPE
	private const val CIPHER_TRANSFORMATION_OLD = "RSA/ECB/PKCS1Padding"
	private const val CIPHER_TRANSFORMATION_NEW = "RSA/ECB/OAEPWITHSHA-256ANDMGF1PADDING"
	private const val KEYSTORE_ALIAS = "WalletKeys"
	private const val COMMON_NAME = "Wallet"

	internal fun encrypt(plainData: String, context: Context): String {
		val keyStore: KeyStore = KeyStore.getInstance(KEYSTORE_TYPE)
		keyStore.load(null)
		if (!keyStore.containsAlias(KEYSTORE_ALIAS)) createKeyToAlias()
		val publicKey: PublicKey = keyStore.getCertificate(KEYSTORE_ALIAS).publicKey
		val cipher = Cipher.getInstance(CIPHER_TRANSFORMATION_NEW)
		// OAEP uses SHA-256 as the main digest and SHA-1 inside MGF1; decrypt passes no spec, so
		// it gets the provider's default parameters.
		cipher.init(Cipher.ENCRYPT_MODE, publicKey, OAEPParameterSpec("SHA-256","MGF1", MGF1ParameterSpec.SHA1, PSource.PSpecified.DEFAULT))
		val encryptedData: ByteArray = cipher.doFinal(plainData.toByteArray(Charset.forName("UTF-8")))
		// URL_SAFE alone keeps the = padding and line breaks; decrypt decodes with the same flag.
		return Base64.encodeToString(encryptedData, Base64.URL_SAFE)
	}

	private fun decryptWithOldMethodAndEncryptWithNew(key: PrivateKey, encryptedData: String, context: Context): String {
		val cipher = Cipher.getInstance(CIPHER_TRANSFORMATION_OLD)
		cipher.init(Cipher.DECRYPT_MODE, key)
		val decryptedData = cipher.doFinal(Base64.decode(encryptedData, Base64.URL_SAFE)).toString(Charset.forName("UTF-8"))
		// Store the value again, encrypted with the current transformation
		CoroutineScope(Dispatchers.IO).launch {
			// The re-encrypted value is saved under PreferencesKeys.PIN on the IO dispatcher, so
			// the save may finish after the plaintext has already been returned.
			Preferences.save(context, PreferencesKeys.PIN, suspendCoroutine<String> { it.resume(encrypt(decryptedData, context)) })
		}
		return decryptedData
	}

	@Throws(Exception::class)
	internal fun decrypt(encryptedData: String, context: Context): String {
		val keyStore: KeyStore = KeyStore.getInstance(KEYSTORE_TYPE)
		keyStore.load(null)
		if (!keyStore.containsAlias(KEYSTORE_ALIAS)) throw Exception("Alias $KEYSTORE_ALIAS not found")
		val key: PrivateKey = keyStore.getKey(KEYSTORE_ALIAS, null) as PrivateKey
		try {
			val cipher = Cipher.getInstance(CIPHER_TRANSFORMATION_NEW)
			cipher.init(Cipher.DECRYPT_MODE, key)
			return cipher.doFinal(Base64.decode(encryptedData, Base64.URL_SAFE))
				.toString(Charset.forName("UTF-8"))
		} catch (_: Exception) {
			// Any failure on the OAEP path, including malformed input, leads here; if PKCS#1
			// decryption also fails, its exception propagates to the caller.
			return decryptWithOldMethodAndEncryptWithNew(key, encryptedData, context)
		}

	}

	private fun createKeyToAlias(): KeyPair? {
		val keyStore: KeyStore = KeyStore.getInstance(KEYSTORE_TYPE)
		keyStore.load(null)
		// Returns null when the alias already exists, leaving the stored pair untouched.
		if (keyStore.containsAlias(KEYSTORE_ALIAS)) return null

		val keyPairGenerator: KeyPairGenerator = KeyPairGenerator
			.getInstance(KeyProperties.KEY_ALGORITHM_RSA, KEY_PAIR_GENERATOR_PROVIDER)
		val parameterSpec = KeyGenParameterSpec.Builder(
			KEYSTORE_ALIAS,
			KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT
		).run {
			setCertificateSubject(X500Principal("CN=$COMMON_NAME"))
			setKeySize(KEY_PAIR_GENERATOR_SIZE)
			setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_RSA_OAEP)
			setDigests(KeyProperties.DIGEST_SHA256, KeyProperties.DIGEST_SHA512)
			setUserAuthenticationRequired(false)
			setKeyValidityStart(NexiWallet.systemUtils.getCurrentTime())
			val c = Calendar.getInstance()
			c.time = NexiWallet.systemUtils.getCurrentTime()
			// Validity ends 100 calendar years after the start time read above.
			c.add(Calendar.YEAR, 100)

			setKeyValidityEnd(c.time)
			build()
		}

		keyPairGenerator.initialize(parameterSpec)
		return keyPairGenerator.generateKeyPair()
	}

	internal fun clear() {
		val keyStore: KeyStore = KeyStore.getInstance(KEYSTORE_TYPE)
		keyStore.load(null)
		keyStore.deleteEntry(KEYSTORE_ALIAS)
	}
}
