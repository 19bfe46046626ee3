// Stand-in for the Android keystore ("AndroidKeyStore"), which Robolectric lacks: a java.security
// Provider with the key store, the AES key generator and the RSA key pair generator that the wallet
// (KeyManager through security-crypto, EncryptionManager) asks for by that name. Keys live in memory,
// under the alias and size of their KeyGenParameterSpec; private RSA keys stay inside, used through
// this provider's RSA cipher, whose OAEP mask function is SHA-1 unless told otherwise, as on the
// platform. The tests and the example install it, as the platform would.
package androidkeystore

import android.security.keystore.KeyGenParameterSpec
import java.io.InputStream
import java.io.OutputStream
import java.security.AlgorithmParameters
import java.security.InvalidKeyException
import java.security.Key
import java.security.KeyPair
import java.security.KeyPairGenerator
import java.security.KeyPairGeneratorSpi
import java.security.KeyStoreSpi
import java.security.PrivateKey
import java.security.Provider
import java.security.PublicKey
import java.security.SecureRandom
import java.security.Security
import java.security.cert.Certificate
import java.security.spec.AlgorithmParameterSpec
import java.util.Collections
import java.util.Date
import java.util.concurrent.ConcurrentHashMap
import javax.crypto.Cipher
import javax.crypto.CipherSpi
import javax.crypto.KeyGenerator
import javax.crypto.KeyGeneratorSpi
import javax.crypto.SecretKey
import javax.crypto.spec.OAEPParameterSpec

class AndroidKeyStoreProvider : Provider("AndroidKeyStore", "1.0", "Android keystore stand-in") {
    init {
        put("KeyStore.AndroidKeyStore", Store::class.java.name)
        put("KeyGenerator.AES", AesGenerator::class.java.name)
        put("KeyPairGenerator.RSA", RsaGenerator::class.java.name)
        put("Cipher.RSA", RsaCipher::class.java.name)
    }

    /** A private key that stays in the key store: only this provider's cipher takes it. */
    class StoredPrivateKey(val key: PrivateKey) : PrivateKey {
        override fun getAlgorithm(): String = key.algorithm
        override fun getFormat(): String? = null
        override fun getEncoded(): ByteArray? = null
    }

    class RsaCipher : CipherSpi() {
        private var padding = "PKCS1Padding"
        private lateinit var cipher: Cipher
        override fun engineSetMode(mode: String) {}
        override fun engineSetPadding(padding: String) { this.padding = padding }
        override fun engineGetBlockSize() = 0
        override fun engineGetOutputSize(inputLen: Int) = cipher.getOutputSize(inputLen)
        override fun engineGetIV(): ByteArray? = null
        override fun engineGetParameters(): AlgorithmParameters? = cipher.parameters
        override fun engineInit(opmode: Int, key: Key, random: SecureRandom?) = engineInit(opmode, key, null as AlgorithmParameterSpec?, random)
        override fun engineInit(opmode: Int, key: Key, params: AlgorithmParameters?, random: SecureRandom?) =
            engineInit(opmode, key, params?.getParameterSpec(OAEPParameterSpec::class.java), random)
        override fun engineInit(opmode: Int, key: Key, params: AlgorithmParameterSpec?, random: SecureRandom?) {
            val stored = key as? StoredPrivateKey ?: throw InvalidKeyException("not a key of this key store")
            cipher = Cipher.getInstance("RSA/ECB/$padding", "SunJCE").apply { init(opmode, stored.key, params, random) }
        }
        override fun engineUpdate(input: ByteArray, offset: Int, len: Int): ByteArray? = cipher.update(input, offset, len)
        override fun engineUpdate(input: ByteArray, offset: Int, len: Int, output: ByteArray, outputOffset: Int) =
            cipher.update(input, offset, len, output, outputOffset)
        override fun engineDoFinal(input: ByteArray?, offset: Int, len: Int): ByteArray = cipher.doFinal(input, offset, len)
        override fun engineDoFinal(input: ByteArray?, offset: Int, len: Int, output: ByteArray, outputOffset: Int) =
            cipher.doFinal(input, offset, len, output, outputOffset)
    }

    /** A self-signed certificate as the key store gives it: only its public key is read. */
    class KeyCertificate(private val key: PublicKey) : Certificate("X.509") {
        override fun getEncoded(): ByteArray = key.encoded
        /**
         * verify accepts any key and never checks a signature, unlike a real X.509 certificate,
         * which throws on a wrong key. getEncoded gives the bare public key, not a certificate
         * encoding.
         */
        override fun verify(key: PublicKey) {}
        override fun verify(key: PublicKey, sigProvider: String) {}
        override fun toString() = "CN=AndroidKeyStore"
        override fun getPublicKey() = key
    }

    class Store : KeyStoreSpi() {
        override fun engineGetKey(alias: String, password: CharArray?): Key? =
            when (val entry = entries[alias]) { is KeyPair -> StoredPrivateKey(entry.private); else -> entry as Key? }
        override fun engineGetCertificateChain(alias: String) = engineGetCertificate(alias)?.let { arrayOf(it) }
        override fun engineGetCertificate(alias: String) = (entries[alias] as? KeyPair)?.let { KeyCertificate(it.public) }
        /**
         * Each call gives the current time, not the time the entry was made as on Android.
         */
        override fun engineGetCreationDate(alias: String) = Date()
        override fun engineSetKeyEntry(alias: String, key: Key, password: CharArray?, chain: Array<out Certificate>?) {
            entries[alias] = key
        }
        override fun engineSetKeyEntry(alias: String, key: ByteArray, chain: Array<out Certificate>?) = throw UnsupportedOperationException()
        override fun engineSetCertificateEntry(alias: String, cert: Certificate) = throw UnsupportedOperationException()
        override fun engineDeleteEntry(alias: String) { entries.remove(alias) }
        override fun engineAliases() = Collections.enumeration(entries.keys)
        override fun engineContainsAlias(alias: String) = entries.containsKey(alias)
        override fun engineSize() = entries.size
        override fun engineIsKeyEntry(alias: String) = entries.containsKey(alias)
        override fun engineIsCertificateEntry(alias: String) = false
        override fun engineGetCertificateAlias(cert: Certificate) = entries.entries.firstOrNull { (it.value as? KeyPair)?.public == cert.publicKey }?.key
        override fun engineStore(stream: OutputStream?, password: CharArray?) {}
        override fun engineLoad(stream: InputStream?, password: CharArray?) {}
    }

    class AesGenerator : KeyGeneratorSpi() {
        private lateinit var spec: KeyGenParameterSpec
        override fun engineInit(random: SecureRandom?) = throw UnsupportedOperationException("a KeyGenParameterSpec is needed")
        override fun engineInit(params: AlgorithmParameterSpec, random: SecureRandom?) { spec = params as KeyGenParameterSpec }
        override fun engineInit(keysize: Int, random: SecureRandom?) = throw UnsupportedOperationException("a KeyGenParameterSpec is needed")
        /**
         * Only the alias and key size of the spec are used, and its purposes, block modes,
         * paddings and authentication rules are ignored. The key is a plain extractable SunJCE
         * key, whereas Android keystore keys give null from getEncoded.
         */
        override fun engineGenerateKey(): SecretKey =
            KeyGenerator.getInstance("AES", "SunJCE").apply { init(spec.keySize) }.generateKey().also { entries[spec.keystoreAlias] = it }
    }

    class RsaGenerator : KeyPairGeneratorSpi() {
        private lateinit var spec: KeyGenParameterSpec
        override fun initialize(keysize: Int, random: SecureRandom?) = throw UnsupportedOperationException("a KeyGenParameterSpec is needed")
        override fun initialize(params: AlgorithmParameterSpec, random: SecureRandom?) { spec = params as KeyGenParameterSpec }
        /**
         * The returned pair holds the raw private key with its encoding, unlike the platform,
         * whose keystore private keys give no encoding; only engineGetKey wraps it.
         */
        override fun generateKeyPair(): KeyPair =
            KeyPairGenerator.getInstance("RSA", "SunRsaSign").apply { initialize(spec.keySize) }.generateKeyPair()
                .also { entries[spec.keystoreAlias] = it }
    }

    companion object {
        /** The keys of this process's key store, by alias. */
        private val entries = ConcurrentHashMap<String, Any>()

        /** Installs the provider in place of any earlier copy (each Robolectric sandbox loads its own). */
        @JvmStatic
        fun install() {
            Security.removeProvider("AndroidKeyStore")
            Security.addProvider(AndroidKeyStoreProvider())
        }
    }
}
