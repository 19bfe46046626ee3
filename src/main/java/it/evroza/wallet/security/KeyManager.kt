/*
 * Keeps the app's RSA key pair in encrypted shared preferences, builds signed and encrypted nonce
 * tokens, and derives a code verifier with its SHA-256 challenge. init must run first, since it
 * opens the preferences and then loads or creates localJWK. remotePublicJWK must be assigned from
 * outside before getEncodedNonce, or the lateinit access throws.
 */
package it.evroza.wallet.security

import android.content.Context
import android.content.SharedPreferences
import android.util.Base64

import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKeys

import it.evroza.wallet.utils.andLog

import java.security.MessageDigest
import java.security.SecureRandom

import org.jose4j.jwk.JsonWebKey
import org.jose4j.jwk.RsaJsonWebKey
import org.jose4j.jwk.RsaJwkGenerator
import org.jose4j.jwt.JwtClaims

object KeyManager {
    /**
     * Null until setupSecureSharedPreferences runs.
     */
    private var secureSharedPrefs: SharedPreferences? = null
    /**
     * An empty value means no verifier yet; once set it is never cleared, so every challenge
     * derives from the same verifier.
     */
    private var codeVerifier: String = ""
    private var codeChallenge: String = ""
    lateinit var localJWK: RsaJsonWebKey
    lateinit var remotePublicJWK: RsaJsonWebKey

    internal fun init(context: Context) {
        setupSecureSharedPreferences(context)
        localJWK = getOrCreateJWK() ?: throw NullPointerException("Key cannot be null")
    }

    private fun setupSecureSharedPreferences(context: Context) {
        val masterKeyAlias = MasterKeys.getOrCreate(MasterKeys.AES256_GCM_SPEC)

        secureSharedPrefs = EncryptedSharedPreferences.create(
            CipherConstants.SECURE_SHARED_PREFS,
            masterKeyAlias,
            context,
            EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
            EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
        )
    }

    private fun generateNonceJWT(nonce: String): String = JwtClaims().apply {
        setClaim("nonce", nonce)
    }.toJson().andLog("Generated JWT")

    /**
     * nextInt(999999) gives 0 to 999998, and padStart keeps six digits, so 4217 becomes "004217".
     */
    fun generateNonce(): String =
        SecureRandom
            .getInstanceStrong()
            .nextInt(999999)
            .toString()
            .padStart(6, '0')
            .andLog("Generated Nonce")

    /**
     * Signs the nonce claims with the local private key, then encrypts the signed result for the
     * remote public key.
     */
    fun getEncodedNonce(nonce: String) = JWTManager.run {
        encrypt(
            sign(
                generateNonceJWT(nonce),
                localJWK.rsaPrivateKey
            ),
            remotePublicJWK.getRsaPublicKey()
        )
    }

    fun getOrCreateCodeChallenge(): String {
        getOrCreateCodeVerifier()
        // If hashing or encoding fails, the previously stored challenge is returned, which is
        // empty on a first call.
        try {
            val bytes = MessageDigest.getInstance("SHA-256").run {
                codeVerifier.toByteArray()
                    .let(::update)
                digest()
            }
            codeChallenge = Base64.encodeToString(bytes, CipherConstants.CODE_CHALLENGE_ENCODING)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return codeChallenge
    }

    fun getOrCreateCodeVerifier(): String {
        // A failed generation leaves the verifier empty, so the next call tries again.
        if (codeVerifier.isEmpty()) {
            try {
                ByteArray(
                    CipherConstants.CODE_VERIFIER_BYTE_LENGTH
                ).let {
                    SecureRandom.getInstanceStrong().nextBytes(it)
                    codeVerifier = Base64.encodeToString(it, CipherConstants.CODE_CHALLENGE_ENCODING)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return codeVerifier
    }

    /**
     * Returns null if the preferences are not set up, which makes init throw; otherwise reuses the
     * stored key, or generates one and saves its JSON including the private part.
     */
    private fun getOrCreateJWK() = secureSharedPrefs?.run {
        if (contains(CipherConstants.SHARED_PREF_JWT_KEY_A)) {
            JsonWebKey.Factory
                .newJwk(
                    getString(CipherConstants.SHARED_PREF_JWT_KEY_A, null)
                ) as RsaJsonWebKey
        } else {
            RsaJwkGenerator
                .generateJwk(CipherConstants.KEY_PAIR_GENERATOR_SIZE)
                .apply {
                    // Set before the JSON is written so the algorithm is stored with the key.
                    algorithm = "RSA-OAEP-256"
                    edit()
                        .putString(
                            CipherConstants.SHARED_PREF_JWT_KEY_A,
                            toJson(JsonWebKey.OutputControlLevel.INCLUDE_PRIVATE)
                        )
                        .apply()
                }
        }
    }
}
