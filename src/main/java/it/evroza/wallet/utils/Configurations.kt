/*
 * Keeps config names mapped to values and uses them to choose the payment flow for each channel;
 * until mapConfigs runs, payments fall back to BUILD.
 */
package it.evroza.wallet.utils

import it.evroza.wallet.models.configs.response.Config
import it.evroza.wallet.models.transactions.PaymentChannel
import it.evroza.wallet.models.transactions.PaymentFlow
import it.evroza.wallet.networking.utils.WalletConstants.MIT
import it.evroza.wallet.networking.utils.WalletConstants.PAYMENT_MIT_CONFIG

object Configurations {

    private var configsMap: Map<String, String>? = null
    /**
     * False when the map is null or lacks the key.
     */
    private val shouldUseMITForPayments get() = configsMap?.get(PAYMENT_MIT_CONFIG) == MIT

    fun getPaymentFlowForChannel(
        paymentChannel: PaymentChannel
    ): PaymentFlow =
        when (paymentChannel) {
            PaymentChannel.PAYMENT -> if (shouldUseMITForPayments) {
                PaymentFlow.MIT
            } else {
                PaymentFlow.BUILD
            }

            PaymentChannel.RECHARGE -> PaymentFlow.BUILD
            else -> PaymentFlow.NONE
        }

    fun mapConfigs(configs: List<Config>) {
        // If two configs share a name, the later value wins.
        configsMap = configs.associateBy({ it.configName }, { it.value })
    }
}
