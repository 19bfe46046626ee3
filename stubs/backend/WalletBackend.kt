// Stand-in for the wallet backend (the HTTPS services behind it/evroza/wallet/networking/api): an
// in-memory server on localhost (MockWebServer with okhttp-tls) that computes every answer from the
// requests and its own state: users, SSO sessions and codes, tokens, OTPs, keys, cards, e-purses,
// transactions and payments. The app reaches it through a CustomEnvironment named by [hostname]; on
// start it adds its own certificate authority to the JVM's trust store, as a test machine would.
// The steps a person takes outside the app (signing in at the SSO page, reading the OTP it sends,
// the authenticator's OTP, typing a card at the enrolment page, a merchant asking for a payment)
// are its methods authorize, sentOtp, currentOtp, startCardEnrollment and createPendingPayment.
package backend

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import keystore.SecureStore
import otp.KeyStoreFactory
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okhttp3.tls.HandshakeCertificates
import okhttp3.tls.HeldCertificate
import org.jose4j.jwe.JsonWebEncryption
import org.jose4j.jwk.JsonWebKey
import org.jose4j.jwk.RsaJwkGenerator
import org.jose4j.jws.JsonWebSignature
import org.jose4j.jwt.JwtClaims
import java.io.File
import java.net.InetAddress
import java.net.URLDecoder
import java.net.URLEncoder
import java.security.KeyFactory
import java.security.KeyStore
import java.security.MessageDigest
import java.security.SecureRandom
import java.security.spec.X509EncodedKeySpec
import java.time.OffsetDateTime
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.util.Base64
import java.util.HexFormat
import java.util.UUID
import java.util.concurrent.atomic.AtomicLong
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

/**
 * Every request runs through dispatch under the instance lock, and each public helper that a test
 * calls to act as the user or merchant takes the same lock, so the maps and lists below only
 * change while it is held. Private handlers take no lock of their own, because they are reached
 * only from dispatch. Kotlin's synchronized is reentrant, so a handler may call a locked helper
 * such as startCardEnrollment or currentOtp.
 */
class WalletBackend : Dispatcher() {

    /**
     * One record per username, created by authorize on the first sign-in. deviceEnroll fills seed
     * (hex TOTP key) and deviceId. enrolled is set by user/update-enroll and gates login.
     * failedLogins counts wrong OTPs since the last good login. cardEnrollments holds pan and
     * expiry per enrolment id until payment-card/enrollment/end takes them. typedCards queues
     * cards for the next enrolment pages, first in, first out.
     */
    private class User(val name: String) {
        var deviceId = ""; var publicPem = ""; var seed = ""; var enrolled = false
        var firebaseId = ""; var failedLogins = 0
        val cards = mutableListOf<Card>(); val purses = mutableListOf<Purse>()
        val cardEnrollments = mutableMapOf<Long, Pair<String, String>>()
        val typedCards = ArrayDeque<Pair<String, String>>()
    }

    /**
     * expiry is "MM/YY" as expired parses it; the full pan stays here and only its last four
     * digits leave through cardJson.
     */
    private class Card(val id: Long, val pan: String, val expiry: String, var alias: String, var isDefault: Boolean)
    /**
     * recharges counts authorised recharges and is checked against MAX_RECHARGES by createPayment.
     */
    private class Purse(val id: Long, var name: String, val merchantId: Long, val currency: String, var amount: Long, var recharges: Int = 0)
    /**
     * A transaction starts TO_BE_AUTHORIZED and settle changes it. channel is PAYMENT for merchant
     * requests, or the type sent to createPayment for recharges, which also set purseToRecharge.
     * service keeps the paymentService the payment page was opened with.
     */
    private class Tx(
        val id: Long, val user: String, val merchantId: Long, val amount: Long, val currency: String,
        val channel: String, var status: String = "TO_BE_AUTHORIZED", var method: String? = null,
        var cardId: Long? = null, var purseId: Long? = null, val purseToRecharge: Long? = null,
        val created: OffsetDateTime = OffsetDateTime.now(ZoneOffset.UTC), var service: String? = null
    )

    private val server = MockWebServer()
    private val random = SecureRandom()
    /**
     * One counter serves cards, e-purses, transactions and card enrolments, so their ids never
     * collide; the first id given out is 1001, and later ids are larger, so id order is creation
     * order.
     */
    private val ids = AtomicLong(1000)
    /**
     * A fresh RSA key for each instance. jwks.json publishes its public half, and deviceEnroll
     * decrypts the device's JWE with its private half.
     */
    private val serverKey = RsaJwkGenerator.generateJwk(2048).apply { keyId = "wallet-backend"; algorithm = "RSA-OAEP-256"; use = "enc" }
    private val users = mutableMapOf<String, User>()
    /**
     * Maps a bearer token to a username. Entries leave only through logout or user/delete;
     * expires_in is reported but not checked.
     */
    private val tokens = mutableMapOf<String, String>()
    /**
     * Maps an SSO code to its username and optional PKCE challenge. Each exchange removes the code
     * before checking it, so a code works at most once, even when that attempt fails.
     */
    private val codes = mutableMapOf<String, Pair<String, String?>>()
    /**
     * Maps an anoidc-session value to the state its redirect URL carried; the callback compares
     * the two.
     */
    private val ssoSessions = mutableMapOf<String, String>()
    /**
     * Maps an enrolment OTP transaction id to the OTP sent and the bearer token that asked for it.
     */
    private val otpTransactions = mutableMapOf<String, Pair<String, String>>()
    private val transactions = mutableListOf<Tx>()
    private val merchants = mutableMapOf<Long, String>()

    /** The customer's payment contract, which its configs report: "BUILD" or "MIT". */
    @Volatile var paymentContractType = "BUILD"

    /** The last OTP the enrolment sent to the user, as an SMS would show it. */
    @Volatile var sentOtp: String? = null
        private set

    /** host:port of the running server, for a CustomEnvironment. */
    val hostname get() = "localhost:${server.port}"

    /**
     * Makes a throwaway certificate authority and a localhost leaf that it signs, and serves HTTPS
     * with that leaf. It then writes the CA to a temporary PKCS12 file and points the JVM-wide
     * javax.net.ssl trust-store properties at it. JSSE reads these properties when it first builds
     * its default SSL context, so start must run before any TLS connection in the process.
     */
    fun start(): WalletBackend {
        // certificateAuthority(0) allows no intermediate CAs, so this root signs the leaf
        // directly.
        val root = HeldCertificate.Builder().certificateAuthority(0).build()
        val leaf = HeldCertificate.Builder().addSubjectAlternativeName("localhost").signedBy(root).build()
        server.useHttps(HandshakeCertificates.Builder().heldCertificate(leaf, root.certificate).build().sslSocketFactory(), false)
        val store = KeyStore.getInstance("PKCS12").apply { load(null, null); setCertificateEntry("wallet-backend", root.certificate) }
        val file = File.createTempFile("wallet-backend", ".p12").apply { deleteOnExit() }
        file.outputStream().use { store.store(it, "changeit".toCharArray()) }
        System.setProperty("javax.net.ssl.trustStore", file.path)
        System.setProperty("javax.net.ssl.trustStorePassword", "changeit")
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12")
        server.dispatcher = this
        // Port 0 binds any free port; hostname reads the port actually chosen.
        server.start(InetAddress.getByName("localhost"), 0)
        return this
    }

    fun stop() = server.shutdown()

    fun addMerchant(id: Long, name: String) = synchronized(this) { merchants[id] = name }

    /** The user signs in at the SSO page: gives the code the page redirects with. */
    fun authorize(username: String, codeChallenge: String? = null): String = synchronized(this) {
        users.getOrPut(username) { User(username) }
        UUID.randomUUID().toString().also { codes[it] = username to codeChallenge }
    }

    /** The OTP the user's authenticator shows now: TOTP (HMAC-SHA1, 30 s, 6 digits) of the key in the seed record. */
    fun currentOtp(username: String, step: Long = System.currentTimeMillis() / 30_000): String = synchronized(this) {
        val mac = Mac.getInstance("HmacSHA1").apply { init(SecretKeySpec(HexFormat.of().parseHex(users.getValue(username).seed), "HmacSHA1")) }
        // The step is hashed as an 8-byte big-endian counter, ByteBuffer's default order.
        val h = mac.doFinal(java.nio.ByteBuffer.allocate(8).putLong(step).array())
        // The low four bits of the last byte pick an offset from 0 to 15, so the four bytes read
        // next stay inside the 20-byte HMAC-SHA1 output.
        val o = h[h.size - 1].toInt() and 0xf
        // Those four bytes, with the top bit cleared, make a 31-bit number. Its last six decimal
        // digits are the code, and the next line zero-pads it, so 12,004,321 gives "004321".
        val bin = ((h[o].toInt() and 0x7f) shl 24) or ((h[o + 1].toInt() and 0xff) shl 16) or ((h[o + 2].toInt() and 0xff) shl 8) or (h[o + 3].toInt() and 0xff)
        (bin % 1_000_000).toString().padStart(6, '0')
    }

    /** The user types a card at the enrolment page: gives the enrolment's transaction id. */
    fun startCardEnrollment(username: String, pan: String, expiry: String): Long = synchronized(this) {
        // The pair waits in cardEnrollments until payment-card/enrollment/end consumes it by this
        // id.
        ids.incrementAndGet().also { users.getValue(username).cardEnrollments[it] = pan to expiry }
    }

    /** The user will type this card at the next enrolment page the app opens (none typed: the user closes it). */
    fun typeCard(username: String, pan: String, expiry: String) = synchronized(this) { users.getValue(username).typedCards.addLast(pan to expiry) }

    /** A merchant asks the user for a payment: gives the pending transaction's id. */
    fun createPendingPayment(username: String, merchantId: Long, amount: Long, currency: String = "EUR"): Long = synchronized(this) {
        // The new transaction is a pending PAYMENT, which transaction/in-pending reports and the
        // payment routes settle.
        Tx(ids.incrementAndGet(), username, merchantId, amount, currency, "PAYMENT").also { transactions += it }.id
    }

    /**
     * The whole body is read before routing. The protected prefix must be tested before the
     * security prefix it starts with, or authApi would take those paths. Any exception in a
     * handler, such as getValue on an unknown user, a missing JSON field or an unparsable number,
     * becomes a bare 400.
     */
    override fun dispatch(request: RecordedRequest): MockResponse = synchronized(this) {
        val path = request.requestUrl!!.encodedPath
        val auth = "/wallet20/api/services/security/v1/"
        val body = request.body.readUtf8()
        try {
            when {
                path == "/wallet20/api/oauth2/jwks.json" ->
                    json(200, obj("keys" to JsonArray().apply { add(JsonParser.parseString(serverKey.toJson(JsonWebKey.OutputControlLevel.PUBLIC_ONLY))) }))
                path.startsWith(auth + "protected/service/internal/v1/") ->
                    protected(request, path.removePrefix(auth + "protected/service/internal/v1/"), body)
                path.startsWith(auth) -> authApi(request, path.removePrefix(auth), body)
                path == "/startenrollment" || path == "/startpayment" -> webPage(request)
                path == "/endTransaction" -> MockResponse().setBody("<html><body>Done</body></html>")
                else -> MockResponse().setResponseCode(404)
            }
        } catch (e: Exception) {
            MockResponse().setResponseCode(400)
        }
    }

    // SSO, enrolment and login
    private fun authApi(request: RecordedRequest, path: String, body: String): MockResponse {
        // The username behind the presented token, or null. The four routes before the bearer
        // check below need no token; every later route answers 401 without one.
        val bearer = tokens[request.getHeader("Authorization")?.removePrefix("Bearer ")]
        return when {
            path == "init-sso-federatedusers" -> {
                if (request.getHeader("appId").isNullOrBlank()) return iamError("OUTCODBE0001", "missing appId")
                val session = UUID.randomUUID().toString()
                ssoSessions[session] = UUID.randomUUID().toString()
                // The state is random and kept under the session id. The callback needs the
                // session in the anoidc-session header and the same state as a query parameter.
                json(200, obj("redirect-url" to "https://$hostname/sso/authorize?state=${ssoSessions[session]}", "anoidc-session" to session))
            }
            path == "callback-federatedusers" -> {
                val code = codes.remove(request.requestUrl!!.queryParameter("code"))
                // The code was already removed above, so a wrong session still spends it.
                if (code == null || ssoSessions[request.getHeader("anoidc-session")] != request.requestUrl!!.queryParameter("state"))
                    iamError("5707", "invalid code or session")
                else token(code.first)
            }
            path == "enrollment/oauth2/token" -> {
                val form = form(body)
                val code = codes.remove(form["code"])
                val verifier = form["code_verifier"].orEmpty()
                // The PKCE challenge is the base64url of SHA-256(code_verifier), without padding.
                // It is compared only when authorize stored a challenge; client_id must be present
                // either way.
                val challenge = Base64.getUrlEncoder().withoutPadding().encodeToString(MessageDigest.getInstance("SHA-256").digest(verifier.toByteArray()))
                if (code == null || form["client_id"].isNullOrBlank() || (code.second != null && code.second != challenge))
                    iamError("5707", "invalid code")
                else token(code.first)
            }
            path == "mfa/oauth2/token" -> login(request, form(body))
            bearer == null -> MockResponse().setResponseCode(401)
            // Two calls. Without an otp field, it makes six random digits, publishes them as
            // sentOtp and returns a transaction id. With one, the OTP must match that transaction
            // and the same bearer token. A match removes the transaction and issues a new token; a
            // wrong OTP leaves the transaction for a retry.
            path == "start-device-enroll-federatedusers-light" -> {
                val req = JsonParser.parseString(body).asJsonObject
                if (req.has("otp")) {
                    val sent = otpTransactions[req.get("transactionId").asString]
                    if (sent == null || sent.second != bearer) iamError("OUTCODBE0021", "no such enrolment")
                    else if (sent.first != req.get("otp").asString) iamError("5707", "wrong otp")
                    else { otpTransactions.remove(req.get("transactionId").asString); token(bearer) }
                } else {
                    val transactionId = UUID.randomUUID().toString()
                    // nextInt gives 0 to 999,999, padded so 42 becomes "000042".
                    sentOtp = (random.nextInt(1_000_000)).toString().padStart(6, '0')
                    otpTransactions[transactionId] = sentOtp!! to bearer
                    json(200, obj("transactionId" to transactionId))
                }
            }
            path == "upload-public-key" -> {
                // deviceEnroll refuses the user until this PEM is stored.
                users.getValue(bearer).publicPem = JsonParser.parseString(body).asJsonObject.get("public-key").asString
                json(200, obj("username" to bearer))
            }
            path == "device-enroll" -> deviceEnroll(bearer, JsonParser.parseString(body).asJsonObject)
            path == "finalize-enroll" -> {
                val req = JsonParser.parseString(body).asJsonObject
                val user = users.getValue(bearer)
                // The deviceId must be the one deviceEnroll stored, and the OTP must come from the
                // seed it issued.
                if (user.deviceId != req.get("deviceId").asString || !otpMatches(user, req.get("otp").asString)) iamError("5707", "wrong otp")
                else token(bearer)
            }
            path == "logout" -> {
                // Only the presented token is dropped; other tokens of the same user keep working.
                tokens.remove(request.getHeader("Authorization")?.removePrefix("Bearer "))
                MockResponse().setResponseCode(200)
            }
            else -> MockResponse().setResponseCode(404)
        }
    }

    /**
     * The device sends a JWE encrypted to serverKey. Its plaintext is a JWS signed with the
     * private key matching the uploaded PEM, with a six-digit nonce claim. Only when both hold
     * does the user get a new seed, returned inside the authenticator's record.
     */
    private fun deviceEnroll(username: String, req: JsonObject): MockResponse {
        val user = users.getValue(username)
        if (req.get("sub").asString != username || user.publicPem.isBlank()) return iamError("OUTCODBE0021", "unknown user")
        val jwe = JsonWebEncryption().apply { compactSerialization = req.get("jwe").asString; key = serverKey.rsaPrivateKey }
        // Strips the PEM armour lines and whitespace, leaving the base64 of the DER
        // SubjectPublicKeyInfo that X509EncodedKeySpec expects.
        val der = Base64.getDecoder().decode(user.publicPem.replace(Regex("-----[A-Z ]+-----|\\s"), ""))
        val jws = JsonWebSignature().apply {
            compactSerialization = jwe.plaintextString
            key = KeyFactory.getInstance("RSA").generatePublic(X509EncodedKeySpec(der))
        }
        // The nonce is read before the signature is checked, but it is used only after
        // verifySignature passes on the next line. A missing nonce claim gives null, and matches
        // then throws, which dispatch answers with 400.
        val nonce = JwtClaims.parse(jws.payload).getStringClaimValue("nonce")
        if (!jws.verifySignature() || !nonce.matches(Regex("\\d{6}"))) return iamError("5707", "bad nonce")
        user.deviceId = req.get("deviceId").asString
        // 20 random bytes as 40 lowercase hex characters, the form currentOtp parses back.
        user.seed = ByteArray(20).also(random::nextBytes).joinToString("") { "%02x".format(it) }
        // The authenticator's provisioning record: a TOTP key store sealed with the device's nonce.
        val record = SecureStore().apply {
            // The record holds the same hex seed that currentOtp keys its HMAC with.
            mapOf("TYPE" to "totp", "PDK_" to user.seed, "CTR_" to "0".repeat(16), "DIGS" to "6", "TVAR" to "0", "TSTP" to "30").forEach(::put)
        }
        KeyStoreFactory.forStore(record).setPin(nonce.toByteArray())
        // The record is URL-encoded as a secret parameter, with ampersands on both sides
        // separating it from the rest of the seed string.
        val params = "secret=${URLEncoder.encode(record.serialize(), "UTF-8")}&name=${URLEncoder.encode(username, "UTF-8")}"
        return json(200, obj("seed" to "<response><seed>&$params&</seed></response>"))
    }

    /**
     * Checks run in order: grant type, then a known and enrolled user, then a device-id header
     * equal to the enrolled device, then the lock, then the OTP. Wrong OTPs answer 5707, then
     * 5708, then 5709. From the third on, every login stops at the lock check with 5709, even one
     * with a correct OTP, because only a successful login resets the count.
     */
    private fun login(request: RecordedRequest, form: Map<String, String>): MockResponse {
        val user = users[form["username"]]
        if (form["grant_type"] != "password" || user == null || !user.enrolled) return iamError("5707", "wrong credentials")
        if (user.deviceId != request.getHeader("device-id")) return iamError("OUTCODBE1025", "another device is enrolled")
        if (user.failedLogins >= 3) return iamError("5709", "account is locked")
        if (!otpMatches(user, form["otp"].orEmpty())) {
            user.failedLogins++
            return when (user.failedLogins) {
                1 -> iamError("5707", "wrong credentials")
                2 -> iamError("5708", "last attempt")
                else -> iamError("5709", "account is locked")
            }
        }
        user.failedLogins = 0
        return token(user.name)
    }

    private fun otpMatches(user: User, otp: String): Boolean {
        val step = System.currentTimeMillis() / 30_000
        // Accepts the code of the current 30 s step or the one before, so a code stays usable for
        // 30 to 60 s. A blank seed fails before currentOtp is called.
        return user.seed.isNotBlank() && (otp == currentOtp(user.name, step) || otp == currentOtp(user.name, step - 1))
    }

    // The hosted pages the app opens in its web view: card enrolment and payment (3DS). The session
    // cookie names the user; each page ends by redirecting to /endTransaction?result=.
    private fun webPage(request: RecordedRequest): MockResponse {
        val url = request.requestUrl!!
        val user = request.getHeader("Cookie")?.split(';')?.map { it.trim() }?.firstOrNull { it.startsWith("Wallet20_token=") }
            ?.let { tokens[it.substringAfter('=')] }?.let { users[it] }
        if (user == null || url.queryParameter("username") != user.name) return MockResponse().setResponseCode(401)
        val end = if (url.encodedPath == "/startenrollment") {
            val (pan, expiry) = user.typedCards.removeFirstOrNull() ?: return redirect("result=CANCEL")
            "result=OK&transactionId=" + startCardEnrollment(user.name, pan, expiry)
        } else {
            val t = transactions.firstOrNull { it.id == url.queryParameter("transactionId")?.toLongOrNull() && it.user == user.name }
                ?: return MockResponse().setResponseCode(500)
            t.service = url.queryParameter("paymentService")
            val card = user.cards.firstOrNull { it.id == url.queryParameter("paymentCardId")?.toLongOrNull() }
            "result=" + if (card != null && !expired(card.expiry)) "OK" else "KO"
        }
        return redirect(end)
    }

    /**
     * The Location is relative, so the client resolves it against this server.
     */
    private fun redirect(query: String) = MockResponse().setResponseCode(302).setHeader("Location", "/endTransaction?$query")

    /** A _COMBINED payment takes the merchant's e-purse first: gives the e-purse, the method pays the rest. */
    private fun combine(user: User, t: Tx, service: String?): Long? =
        user.purses.takeIf { service?.endsWith("_COMBINED") == true }?.firstOrNull { it.merchantId == t.merchantId }
            ?.also { it.amount -= minOf(it.amount, t.amount) }?.id

    // Services behind the session token
    private fun protected(request: RecordedRequest, path: String, body: String): MockResponse {
        // Routes on the path without its last segment for the configs, user/, payment-card/list
        // and transaction/in-pending families, and on the whole path otherwise. So
        // "user/delete/alice" is routed as "user/delete", and its last segment is checked
        // separately.
        val username = tokens[request.getHeader("Authorization")?.removePrefix("Bearer ")]
            ?: return MockResponse().setResponseCode(401)
        val user = users[username] ?: return MockResponse().setResponseCode(401)
        // An empty body becomes an empty object, so every field helper below returns null.
        val req = if (body.isBlank()) JsonObject() else JsonParser.parseString(body).asJsonObject
        // A username field, when present, must name the token's own user.
        if (req.has("username") && req.get("username").asString != username)
            return serviceError(403, "user-service", 3001, "USER_MISMATCH")
        // Absent and JSON-null fields both give null; a value of the wrong kind throws, and
        // dispatch answers 400.
        fun long(k: String) = req.get(k)?.takeUnless { it.isJsonNull }?.asLong
        fun str(k: String) = req.get(k)?.takeUnless { it.isJsonNull }?.asString
        fun card() = user.cards.firstOrNull { it.id == long("paymentCardId") }
        // An e-purse is found only when both ePurseId and merchantId match it.
        fun purse() = user.purses.firstOrNull { it.id == long("ePurseId") && it.merchantId == long("merchantId") }
        // Only the caller's own transactions can be found.
        fun tx() = transactions.firstOrNull { it.id == long("transactionId") && it.user == username }
        return when (path.substringBeforeLast('/').takeIf { it.startsWith("configs") || it.startsWith("user/") || it.startsWith("payment-card/list") || it.startsWith("transaction/in-pending") } ?: path) {
            "configs" -> json(200, obj("configs" to JsonArray().apply {
                // Read at each call, so a test can switch the contract type between requests.
                add(obj("configName" to "PAYMENT_CONTRACT_TYPE", "value" to paymentContractType))
                add(obj("configName" to "RECHARGE_CONTRACT_TYPE", "value" to "BUILD"))
            }))
            "user/update-enroll" -> {
                if (path.substringAfterLast('/') != username) return serviceError(403, "user-service", 3001, "USER_MISMATCH")
                user.enrolled = true; ok()
            }
            "user/setFirebaseRegistrationId" -> { user.firebaseId = str("newFirebaseRegistrationId")!!; ok() }
            "user/delete" -> {
                if (path.substringAfterLast('/') != username) return serviceError(403, "user-service", 3001, "USER_MISMATCH")
                // Drops the user and every token that maps to them; their transactions stay in the
                // list.
                users.remove(username); tokens.values.removeAll { it == username }; ok()
            }
            "payment-card/list/$username" -> json(200, obj("cardList" to JsonArray().apply { user.cards.forEach { add(cardJson(it)) } }))
            "payment-card/setDefaultCard" -> card()?.let { c -> user.cards.forEach { it.isDefault = it === c }; ok() } ?: notFound()
            "payment-card/remove" -> card()?.let { c ->
                user.cards.remove(c)
                // Removing the default card promotes the first remaining one; nothing happens when
                // no card is left.
                if (c.isDefault) user.cards.firstOrNull()?.isDefault = true
                ok()
            } ?: notFound()
            "payment-card/updateCardAlias" -> card()?.let { it.alias = str("cardAlias")!!; json(200, obj("paymentCard" to cardJson(it))) } ?: notFound()
            "payment-card/enrollment/end" -> {
                // The enrolment entry is consumed whatever the result. On OK the card becomes
                // default only if the user had none; any other result answers an empty object.
                val (pan, expiry) = user.cardEnrollments.remove(long("transactionId")) ?: return notFound()
                when (str("result")) {
                    "OK" -> Card(ids.incrementAndGet(), pan, expiry, str("cardAlias")!!, user.cards.isEmpty())
                        .also { user.cards += it }.let { json(200, obj("paymentCard" to cardJson(it))) }
                    else -> json(200, JsonObject())
                }
            }
            "transaction/in-pending/$username" -> json(200, obj("transaction" to (transactions.lastOrNull {
                it.user == username && it.channel == "PAYMENT" && it.status == "TO_BE_AUTHORIZED"
            }?.let(::txJson) ?: txJson(Tx(-1, username, 0, 0, "", "")))))
            "transaction/list" -> {
                // Both bounds are required ISO offset date-times and are inclusive. Each other
                // filter applies only when present, non-null and non-empty. A card or e-purse
                // filter excludes transactions without a card or e-purse.
                val dateFrom = OffsetDateTime.parse(str("dateFrom")); val dateTo = OffsetDateTime.parse(str("dateTo"))
                fun list(k: String) = req.get(k)?.takeUnless { it.isJsonNull }?.asJsonArray?.map { it.asString }?.takeIf { it.isNotEmpty() }
                val found = transactions.filter { t ->
                    t.user == username && !t.created.isBefore(dateFrom) && !t.created.isAfter(dateTo) &&
                        (long("amountFrom")?.let { t.amount >= it } ?: true) && (long("amountTo")?.let { t.amount <= it } ?: true) &&
                        (str("currency")?.let { t.currency == it } ?: true) &&
                        (list("paymentMethodList")?.let { t.method in it } ?: true) &&
                        (list("paymentCardIdList")?.let { t.cardId?.toString() in it } ?: true) &&
                        (list("ePurseIdList")?.let { t.purseId?.toString() in it } ?: true) &&
                        (list("transactionStatusList")?.let { t.status in it } ?: true) &&
                        (list("transactionChannelList")?.let { t.channel in it } ?: true)
                }.sortedByDescending { it.id }
                // Newest first, because ids grow with creation order.
                page(req, found.map(::txJson), "transactionList")
            }
            "transaction/getTransaction" -> tx()?.let { json(200, obj("transaction" to txJson(it))) } ?: notFound()
            "payment-card/createPayment" -> {
                // A recharge request. The balance plus the amount may reach RECHARGE_LIMIT but not
                // pass it: 45,000 plus 5,000 passes, plus 6,000 is refused. The transaction's
                // channel is the request's type, and the purse is credited only when settle
                // authorises the transaction.
                val purse = user.purses.firstOrNull { it.id == long("epurseIdToRecharge") } ?: return notFound()
                val amount = long("amount")!!
                if (purse.amount + amount > RECHARGE_LIMIT) return serviceError(400, "transaction-service", 2001, "EPURSE_AMOUNT_EXCEEDS_LIMIT")
                if (purse.recharges >= MAX_RECHARGES) return serviceError(400, "transaction-service", 2002, "NUMBER_OF_RECHARGES_EXCEEDS_LIMIT")
                val t = Tx(ids.incrementAndGet(), username, purse.merchantId, amount, str("currency")!!, str("type")!!, purseToRecharge = purse.id)
                transactions += t
                json(200, obj("transactionId" to t.id))
            }
            "payment-card/endPayment" -> {
                // Only a pending transaction qualifies, so each one settles at most once. On OK
                // the method is the service recorded by the payment page, or CARD, and no card id
                // is stored.
                val t = tx()?.takeIf { it.status == "TO_BE_AUTHORIZED" } ?: return notFound()
                if (str("result") == "OK") settle(t, t.service ?: "CARD", null, combine(user, t, t.service))
                else settle(t, null, null, null, "NOT_AUTHORIZED")
            }
            "payment-card/mitPayment" -> {
                // No web page is involved; the request must name an unexpired card of the user.
                val t = tx()?.takeIf { it.status == "TO_BE_AUTHORIZED" } ?: return notFound()
                val c = card()
                if (c == null || expired(c.expiry)) settle(t, null, null, null, "NOT_AUTHORIZED")
                else settle(t, str("paymentService"), c.id, combine(user, t, str("paymentService")))
            }
            "payment-card/gpayPayment" -> {
                val t = tx()?.takeIf { it.status == "TO_BE_AUTHORIZED" } ?: return notFound()
                // getAsJsonObject gives null for an absent member, so a missing level declines the
                // payment. A member that is not an object throws, and dispatch answers 400.
                val token = req.getAsJsonObject("paymentData")?.getAsJsonObject("paymentMethodData")
                    ?.getAsJsonObject("tokenizationData")?.get("token")?.asString
                if (token.isNullOrBlank()) settle(t, null, null, null, "NOT_AUTHORIZED") else settle(t, str("paymentMethod"), null, combine(user, t, str("paymentMethod")))
            }
            "e-purse/create" -> {
                // The merchant must have been added through addMerchant; each user may hold one
                // e-purse per merchant, starting at 0.
                val merchantId = long("merchantId")!!
                val merchant = merchants[merchantId] ?: return serviceError(400, "payment-service", 1002, "EPURSE_MERCHANT_INVALID")
                if (user.purses.any { it.merchantId == merchantId }) return serviceError(409, "payment-service", 1001, "EPURSE_ALREADY_PRESENT")
                Purse(ids.incrementAndGet(), str("ePurseName")!!, merchantId, str("currency")!!, 0)
                    .also { user.purses += it }.let { json(200, obj("ePurse" to purseJson(it, merchant))) }
            }
            "e-purse/getEPurseList" -> page(req, user.purses.filter { p ->
                (long("ePurseId")?.let { p.id == it } ?: true) && (long("merchantId")?.let { p.merchantId == it } ?: true) &&
                    (long("amountFrom")?.let { p.amount >= it } ?: true) && (long("amountTo")?.let { p.amount <= it } ?: true)
            }.map { purseJson(it, merchants[it.merchantId].orEmpty()) }, "ePursesList")
            "e-purse/modify" -> purse()?.let { it.name = str("newEPurseName")!!; json(200, obj("ePurse" to purseJson(it, merchants[it.merchantId].orEmpty()))) } ?: notFound()
            "e-purse/delete" -> purse()?.let {
                // Only an empty e-purse can be deleted.
                if (it.amount > 0) serviceError(400, "payment-service", 1003, "EPURSE_NOT_EMPTY") else { user.purses.remove(it); ok() }
            } ?: notFound()
            "e-purse/pay" -> {
                val p = purse() ?: return notFound()
                // The transaction must be pending and share the e-purse's merchant and currency.
                val t = tx()?.takeIf { it.status == "TO_BE_AUTHORIZED" && it.merchantId == p.merchantId && it.currency == p.currency } ?: return notFound()
                // Pays the whole amount from the purse or nothing; there is no partial payment
                // here.
                if (p.amount < t.amount) return serviceError(400, "payment-service", 1004, "INSUFFICIENT_FUNDS")
                p.amount -= t.amount
                settle(t, "EPURSE", null, p.id)
                // settle's JSON is discarded; this route answers a bare 200.
                ok()
            }
            else -> notFound()
        }
    }

    /**
     * A null method keeps the earlier method, while cardId and purseId are always overwritten. A
     * PAYMENT has no purseToRecharge, so authorising it credits nothing.
     */
    private fun settle(t: Tx, method: String?, cardId: Long?, purseId: Long?, status: String = "AUTHORIZED"): MockResponse {
        t.status = status; t.method = method ?: t.method; t.cardId = cardId; t.purseId = purseId
        // An authorised recharge, whatever paid it, credits its e-purse.
        if (status == "AUTHORIZED") users[t.user]?.purses?.firstOrNull { it.id == t.purseToRecharge }?.let { it.amount += t.amount; it.recharges++ }
        return json(200, obj("operationResult" to if (status == "AUTHORIZED") "AUTHORIZED" else "DECLINED"))
    }

    private fun expired(expiry: String): Boolean {
        // YY is read as 2000+YY. A card stays valid through the month its expiry names; the month
        // before the current one already counts as expired. The check uses the default time zone,
        // and a malformed expiry throws.
        val (month, year) = expiry.split("/").map { it.toInt() }
        val now = OffsetDateTime.now()
        return 2000 + year < now.year || (2000 + year == now.year && month < now.monthValue)
    }

    /**
     * pageNumber is zero-based: a length of 10 and page 2 give items 20 to 29. totalPages rounds
     * up, so 25 items make 3 pages and 0 items make 0. A missing paginationIn throws, which
     * dispatch answers with 400.
     */
    private fun page(req: JsonObject, items: List<JsonObject>, key: String): MockResponse {
        val p = req.getAsJsonObject("paginationIn")
        val length = p.get("pageLength").asLong; val number = p.get("pageNumber").asLong
        if (length <= 0 || number < 0) return serviceError(400, "transaction-service", 2003, "INVALID_PAGINATION")
        val pageItems = items.drop((length * number).toInt()).take(length.toInt())
        return json(200, obj(key to JsonArray().apply { pageItems.forEach(::add) }, "paginationOut" to obj(
            "currentPage" to obj("pageLength" to length, "pageNumber" to number),
            "totalPages" to (items.size + length - 1) / length, "totalRecords" to items.size.toLong()
        )))
    }

    /**
     * The circuit comes from the first digit of the pan; isExpiring is always false.
     */
    private fun cardJson(c: Card) = obj(
        "paymentCardId" to c.id, "pan" to "**** **** **** " + c.pan.takeLast(4), "cardExpirationDate" to c.expiry,
        "cardAlias" to c.alias, "isDefault" to c.isDefault, "isExpired" to expired(c.expiry), "isExpiring" to false,
        "circuit" to when (c.pan.first()) { '4' -> "VISA"; '5' -> "MASTERCARD"; '3' -> "AMEX"; else -> "UNKNOWN" }
    )

    private fun purseJson(p: Purse, merchantName: String) = obj(
        "ePurseAmount" to p.amount, "ePurseCurrency" to p.currency, "ePurseId" to p.id, "ePurseName" to p.name,
        "merchantName" to merchantName, "merchantId" to p.merchantId
    )

    /**
     * orderId repeats the transaction id, and storeName repeats the merchant name; an unknown
     * merchant gives empty strings.
     */
    private fun txJson(t: Tx) = obj(
        "transactionId" to t.id, "orderId" to t.id, "merchantName" to merchants[t.merchantId].orEmpty(), "merchantId" to t.merchantId,
        "storeName" to merchants[t.merchantId].orEmpty(), "paymentCardId" to t.cardId, "ePurseId" to t.purseId,
        "ePurseIdRecharged" to t.purseToRecharge, "amount" to t.amount, "paymentMethod" to t.method,
        "creationDate" to t.created.format(DateTimeFormatter.ISO_OFFSET_DATE_TIME), "currency" to t.currency,
        "transactionChannel" to t.channel, "transactionStatus" to t.status
    )

    /**
     * Each call issues a new random token, so one user can hold several at once.
     */
    private fun token(username: String): MockResponse {
        val token = UUID.randomUUID().toString()
        tokens[token] = username
        return json(200, obj("access_token" to token, "token_type" to "Bearer", "expires_in" to 3600))
    }

    /**
     * Pairs without '=' are dropped, and each pair splits at its first '='. A repeated key keeps
     * its last value.
     */
    private fun form(body: String) = body.split('&').filter { '=' in it }
        .associate { URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('='), "UTF-8") }

    private fun ok() = MockResponse().setResponseCode(200)
    private fun notFound() = serviceError(404, "payment-service", 1404, "NOT_FOUND")
    /**
     * The security API's error shape: always 400, with errcode and errmsg.
     */
    private fun iamError(code: String, message: String) = json(400, obj("errcode" to code, "errmsg" to message))
    private fun serviceError(status: Int, application: String, code: Int, name: String) = json(status, obj(
        "code" to code, "name" to name, "description" to name, "application" to application,
        "timestamp" to OffsetDateTime.now(ZoneOffset.UTC).format(DateTimeFormatter.ISO_OFFSET_DATE_TIME)
    ))

    private fun json(status: Int, body: JsonObject) =
        MockResponse().setResponseCode(status).setHeader("Content-Type", "application/json").setBody(body.toString())

    /**
     * toJsonTree turns null into JSON null, so null fields still appear in the body.
     */
    private fun obj(vararg pairs: Pair<String, Any?>) = JsonObject().apply {
        pairs.forEach { (k, v) -> add(k, gson.toJsonTree(v)) }
    }

    private companion object {
        const val RECHARGE_LIMIT = 50_000L
        const val MAX_RECHARGES = 5
        val gson = Gson()
    }
}
