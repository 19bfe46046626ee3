package it.evroza.wallet.security

import it.evroza.wallet.utils.andLog
import java.security.interfaces.RSAPrivateKey
import java.security.interfaces.RSAPublicKey
import l9.t_2
import o9.f_2

object JWTManager {

	private const val CONTENT_TYPE_HEADER_VALUE = "JWT"

	fun sign(data: String, privateKey: RSAPrivateKey): String {
		val jws = f_2()
		jws.A(data)
		jws.l("RS256")
		jws.p(privateKey)
		return jws.t().andLog()!!
	}

	fun encrypt(data: String, key: RSAPublicKey?): String {
		val jwe = t_2()
		// RSA-OAEP-256 wraps the content key with the RSA public key; A256GCM encrypts the payload
		// with AES-256-GCM.
		jwe.l("RSA-OAEP-256")
		jwe.A("A256GCM")
		jwe.p(key)
		jwe.m(CONTENT_TYPE_HEADER_VALUE)
		jwe.C(data)
		return jwe.s().andLog()
	}
}
