/*
 * Holds an e-purse that Gson reads from JSON and that Parcelize makes parcelable. Its currency and
 * display amount are derived from the raw fields each time they are read.
 */
package it.evroza.wallet.models.cards

import com.google.gson.annotations.SerializedName
import android.os.Parcelable
import it.evroza.wallet.models.transactions.Currency
import it.evroza.wallet.utils.asFormattedAmount
import kotlinx.parcelize.Parcelize

@Parcelize
data class EPurse(
    @SerializedName("ePurseAmount")
    val amount: Long,
    @SerializedName("ePurseCurrency")
    private val currencyStr: String,
    @SerializedName("ePurseId")
    val ePurseId: Long,
    @SerializedName("ePurseName")
    val name: String,
    @SerializedName("merchantName")
    val merchantName: String,
    @SerializedName("merchantId")
    val merchantId: Long,
) : Parcelable {

    /**
     * The raw code stays private, so callers get it only in parsed form here.
     */
    val currency: Currency
        get() = Currency.fromCode(currencyStr)

    /**
     * Combines the raw amount with the parsed currency.
     */
    val formattedAmount: String
        get() = amount.asFormattedAmount(currency)
}
