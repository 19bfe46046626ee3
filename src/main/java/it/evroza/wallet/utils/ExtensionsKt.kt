@file:JvmName("ExtensionsKt")

package it.evroza.wallet.utils

import android.net.Uri
import android.util.Log
import it.evroza.wallet.NexiWallet
import it.evroza.wallet.models.cards.Circuit
import it.evroza.wallet.models.transactions.Currency
import it.evroza.wallet.utils.log.NexiLogger
import java.security.KeyFactory
import java.security.PublicKey
import java.security.spec.RSAPublicKeySpec
import java.text.DecimalFormatSymbols
import java.text.ParseException
import java.text.SimpleDateFormat
import java.time.OffsetDateTime
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit
import java.util.Base64
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.UUID
import java.util.regex.Pattern
import okhttp3.Request
import org.jose4j.jwk.RsaJsonWebKey
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonParser

/**
 * Pretty prints the string if it looks like a JSON object or array, otherwise returns it unchanged.
 */
fun String.prettyPrintJson(): String {
    return try {
        if (this.startsWith("{") || this.startsWith("[")) {
            // Only text that starts like JSON is parsed; any parse failure returns the input
            // unchanged.
            val jsonElement = JsonParser.parseString(this)
            val gson = GsonBuilder().setPrettyPrinting().create()
            gson.toJson(jsonElement)
        } else {
            this
        }
    } catch (e: Exception) {
        this
    }
}

/**
 * Parses the result and the optional transaction id of a transaction result url.
 */
fun String.parseTransactionResultUrl(): Pair<String?, Long?> {
    val result = getUriQueryParameter("result")
    val transactionId = getUriQueryParameter("transactionId")?.toLongOrNull()
    return Pair(result, transactionId)
}

/**
 * "Extension method to easily parse a query parameter in a url.
 */
fun String.getUriQueryParameter(key: String): String? = Uri.parse(this).getQueryParameter(key)

fun Long.asFormattedAmount(
    currency: Currency,
    symbolBeforeAmount: Boolean = true,
    displaySymbol: Boolean = true,
    splitInGroups: Boolean = true,
    customDecimalSeparator: String? = null,
    customGroupingSeparator: String? = null,
): String {
    val decSeparator = customDecimalSeparator ?: getDecimalSeparator()
    val groupSeparator = customGroupingSeparator ?: getGroupingSeparator()
    // The sign is set apart, so only digits are padded and grouped.
    var value = toString().removePrefix("-")
    if (currency.hasDecimals) {
        // Padding to precision + 1 digits keeps at least one integer digit before the separator.
        value = value.padStart(currency.decimalPrecision + 1, '0')
    }
    // With precision 2, 5 pads to "005", so the integer part is "0" and the decimal part is "05".
    var integerPart = value.substring(0..value.length - (currency.decimalPrecision + 1))
    // With decimalPrecision 0 this is an empty string, used only when hasDecimals is true.
    val decimalPart = value.substring(value.length - currency.decimalPrecision, value.length)
    if (splitInGroups) {
        // Groups are built from the right by chunking the reversed digits
        integerPart = integerPart
            .reversed()
            .chunked(currency.groupingSize)
            .joinToString(groupSeparator)
            .reversed()
    }
    // With a "." separator and a "," grouping, 123456 in a two-decimal currency becomes
    // "1,234.56".
    val sign = if (this < 0) "-" else ""
    val formattedValue = if (currency.hasDecimals) "$sign$integerPart$decSeparator$decimalPart" else "$sign$integerPart"
    return if (displaySymbol) {
        if (symbolBeforeAmount) "${currency.symbol} $formattedValue" else "$formattedValue ${currency.symbol}"
    } else {
        if (symbolBeforeAmount) "${currency.code} $formattedValue" else "$formattedValue ${currency.code}"
    }
}

fun getDecimalSeparator() = DecimalFormatSymbols.getInstance().decimalSeparator.toString()
fun getGroupingSeparator() = DecimalFormatSymbols.getInstance().groupingSeparator.toString()

/**
 * A Pattern is used to search for occurrences of a regular expression, modify and parse strings.
 * A Matcher is the key that interprets the pattern and performs match operations against an input string.
 * */
fun String.matchesRegex(regex: String): Boolean {
    val p: Pattern = Pattern.compile(regex)
    val m = p.matcher(this)
    return m.matches()
}

/**
 * Extracts the response block from a content like this:
 * <response><seed>1234</seed></response>
 * Returns an empty string if it cannot be extracted.
 */
fun String.getAsSeed(): String {
    return try {
        // If either tag is missing, the check or the resulting range throws, which yields the
        // empty string.
        check(this.contains("</response>"))
        this.substring(this.indexOf("<response>")..this.endIndexOf("</response>"))
    } catch (e: Exception) {
        ""
    }
}

fun String.asFormattedPan(circuit: Circuit): String {
    val panGrouping = circuit.panSpacing.groups
    if (panGrouping.size <= 1) return this

    var formattedPan = ""
    // Reversed so that removing from the end yields the characters in their original order
    val charList = this.removeAllSpaces().reversed().toMutableList()

    var groupingIndex = 0
    var panGroupingIndex = 0

    // Characters beyond the last group are dropped, so the output length is bounded by the sum of
    // the group sizes.
    while (charList.isNotEmpty() && groupingIndex <= panGrouping.lastIndex) {
        formattedPan += charList.removeAt(charList.lastIndex)
        // A space is appended after each completed group; trim removes the trailing one.
        if (panGroupingIndex == panGrouping[groupingIndex] - 1) {
            groupingIndex++
            formattedPan += " "
            panGroupingIndex = 0
        } else {
            panGroupingIndex++
        }
    }
    return formattedPan.trim()
}

fun String.removeAllSpaces(): String {
    return this.replace(" ", "")
}

fun String.asOffsetDateTime(): OffsetDateTime {
    return try {
       // The input must carry an offset; the result is normalised to UTC.
       return OffsetDateTime.from(DateTimeFormatter.ISO_OFFSET_DATE_TIME.parse(this))
            .withOffsetSameInstant(ZoneOffset.UTC)
    } catch (e: Exception) {
        // Unparseable input silently becomes the current time rather than failing.
        OffsetDateTime.now().withOffsetSameInstant(ZoneOffset.UTC)
    }
}

/**
 * Returns the index of the last character of the first match, or value.length - 2 if there is no
 * match.
 */
fun String.endIndexOf(value: String): Int = this.indexOf(value) + value.length - 1

fun OffsetDateTime.asDateString(): String = this
    .truncatedTo(ChronoUnit.SECONDS)
    .withOffsetSameInstant(ZoneOffset.UTC)
    .format(DateTimeFormatter.ISO_OFFSET_DATE_TIME)

fun isInside(value: Long, range: IntRange) = value in range

val String.isNumeric get() = all { it.isDigit() }

@Throws(ParseException::class)
fun Calendar.setExpirationDate(expirationDate: String) {
    val simpleDateFormat = SimpleDateFormat("MM/yy", Locale.getDefault())
    // Expiry is the last second of the last day of the month, so a card is valid through its whole
    // expiry month.
    time = simpleDateFormat.parse(expirationDate) ?: Date()
    set(Calendar.DAY_OF_MONTH, getActualMaximum(Calendar.DAY_OF_MONTH))
    set(Calendar.HOUR_OF_DAY, 23)
    set(Calendar.MINUTE, 59)
    set(Calendar.SECOND, 59)
}

/**
 * Amounts are in minor units: 1234 becomes "12.34"; Locale.US forces a dot separator.
 */
internal fun getGooglePayAmount(amount: Long): String = String.format(Locale.US, "%.2f", (amount / 100.0))

fun RsaJsonWebKey.getPublicPem(): String {
    val publicKey: PublicKey = KeyFactory.getInstance("RSA").generatePublic(
        RSAPublicKeySpec(getRsaPublicKey()?.modulus, getRsaPublicKey()?.publicExponent)
    )
    // The Base64 body is concatenated without line breaks between the PEM markers.
    return "-----BEGIN PUBLIC KEY-----" + String(
        Base64.getEncoder().encode(publicKey.encoded), Charsets.UTF_8
    ) + "-----END PUBLIC KEY-----"
}

fun RsaJsonWebKey.getRsaPublicKey() = this.getRsaPublicKey()

val Any.TAG: String
    get() {
        // At most 23 characters: the start of the simple name, or the end of the full name for anonymous classes
        return if (!javaClass.isAnonymousClass) {
            val tag = javaClass.simpleName
            // 23 characters is the length limit for Android log tags.
            if (tag.length > 23) tag.substring(0, 23) else tag
        } else {
            val tag = javaClass.name
            if (tag.length > 23) tag.substring(tag.length - 23, tag.length) else tag
        }
    }

fun <T> T.andLog(label: String = "", type: Int = Log.DEBUG, printCaller: Boolean = false) =
    this.apply {
        // A null receiver logs with an empty tag and the text "null".
        NexiLogger.log(this?.TAG ?: "", "${if (label.isNotBlank()) "$label - " else ""}$this", type, printCaller)
    }

fun String.insert(str: String, index: Int): String {
    return StringBuilder(this)
        .also { it.insert(index, str) }
        .toString()
}

/**
 * Removing the header first keeps one value per name instead of adding duplicates.
 */
fun Request.Builder.setSessionId() = removeHeader("MT_SESSION_ID")
    .addHeader("MT_SESSION_ID", NexiWallet.stateManager.sessionId)

fun Request.Builder.setRequestId() = removeHeader("MT_REQUEST_ID")
    .addHeader("MT_REQUEST_ID", UUID.randomUUID().toString())

/**
 * The token is read on each call, so rebuilding the request picks up the current access token.
 */
fun Request.Builder.resetAuthorizationHeader() = removeHeader("Authorization")
    .addHeader("Authorization", "Bearer ${NexiWallet.stateManager.accessToken}")

/**
 * Any parse failure, including malformed JSON, returns null instead of throwing.
 */
inline fun <reified T : Any> Gson.fromJsonOrNull(json: String): T? = try {
    fromJson(json, T::class.java)
} catch (ex: Exception) {
    null
}
