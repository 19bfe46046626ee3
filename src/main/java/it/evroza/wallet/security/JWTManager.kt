/*
 * Builds compact JOSE strings with jose4j: an RS256-signed JWS, and a JWE with an
 * RSA-OAEP-256-wrapped key and an A256GCM-encrypted payload.
 */
package it.evroza.wallet.security

import it.evroza.wallet.utils.andLog
import java.security.interfaces.RSAPrivateKey
import java.security.interfaces.RSAPublicKey
import org.jose4j.jwe.JsonWebEncryption
import org.jose4j.jws.JsonWebSignature

object JWTManager {

	private const val CONTENT_TYPE_HEADER_VALUE = "JWT"

	fun sign(data: String, privateKey: RSAPrivateKey): String {
		val jws = JsonWebSignature()
		jws.payload = data
		jws.algorithmHeaderValue = "RS256"
		jws.key = privateKey
		return jws.compactSerialization.andLog()!!
	}

	fun encrypt(data: String, key: RSAPublicKey?): String {
		val jwe = JsonWebEncryption()
		jwe.algorithmHeaderValue = "RSA-OAEP-256"
		jwe.encryptionMethodHeaderParameter = "A256GCM"
		jwe.key = key
		// The cty value JWT marks the plaintext as a nested JWT, such as sign's output.
		jwe.contentTypeHeaderValue = CONTENT_TYPE_HEADER_VALUE
		jwe.setPlaintext(data)
		return jwe.compactSerialization.andLog()
	}
}
