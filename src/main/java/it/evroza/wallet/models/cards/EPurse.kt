package it.evroza.wallet.models.cards

import com.google.gson.annotations.SerializedName as c_2
import android.os.Parcelable
import it.evroza.wallet.models.transactions.Currency
import it.evroza.wallet.utils.asFormattedAmount
import kotlinx.parcelize.Parcelize

@Parcelize
data class EPurse(
    @c_2("ePurseAmount")
    val amount: Long,
    @c_2("ePurseCurrency")
    private val currencyStr: String,
    @c_2("ePurseId")
    val ePurseId: Long,
    @c_2("ePurseName")
    val name: String,
    @c_2("merchantName")
    val merchantName: String,
    @c_2("merchantId")
    val merchantId: Long,
) : Parcelable {

    /**
     * Computed on each access from the raw code, so it is not parcelled or serialized separately.
     */
    val currency: Currency
        get() = Currency.fromCode(currencyStr)

    /**
     * Formats the minor-unit amount using the resolved currency.
     */
    val formattedAmount: String
        get() = amount.asFormattedAmount(currency)
}
