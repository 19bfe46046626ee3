/*
 * Builds the start URLs for the auth, card enrollment and payment web views, each from a base URL
 * of the current environment plus query parameters taken mostly from stateManager. buildNexiAuth
 * goes through Uri.Builder, which encodes every key and value; the other two join strings,
 * encoding only the name and username.
 */
package it.evroza.wallet.utils.view

import android.content.Context
import android.net.Uri
import it.evroza.wallet.NexiWallet
import it.evroza.wallet.models.transactions.PaymentMethod
import it.evroza.wallet.networking.ApiManager
import it.evroza.wallet.networking.utils.WalletConstants.APP_ID_KEY
import it.evroza.wallet.networking.utils.WalletConstants.CODE_CHALLENGE_KEY
import it.evroza.wallet.networking.utils.WalletConstants.CODE_CHALLENGE_METHOD_KEY
import it.evroza.wallet.networking.utils.WalletConstants.DEVICE_ID_KEY
import it.evroza.wallet.networking.utils.WalletConstants.WALLET_NAME_KEY
import it.evroza.wallet.security.CipherConstants
import it.evroza.wallet.security.KeyManager
import it.evroza.wallet.utils.andLog

@Suppress("ConstPropertyName")
internal object WebViewUrlFactory {
    fun buildNexiAuth(context: Context): String {
        val baseUrl = Uri.parse(ApiManager.environment.authWebViewUrl)
        return baseUrl
            .buildUpon()
            .apply {
                // Each entry becomes one query parameter, appended in map order; a PKCE code
                // challenge and its method go with the device, app and wallet name.
                mapOf(
                    DEVICE_ID_KEY to NexiWallet.stateManager.getDeviceId(context),
                    APP_ID_KEY to NexiWallet.stateManager.appId,
                    WALLET_NAME_KEY to NexiWallet.stateManager.customerName,
                    CODE_CHALLENGE_KEY to KeyManager.getOrCreateCodeChallenge(),
                    CODE_CHALLENGE_METHOD_KEY to CipherConstants.CODE_CHALLENGE_METHOD,
                ).forEach {
                    appendQueryParameter(it.key, it.value)
                }
            }
            .build()
            .toString()
            .andLog("User Enrollment Url")
    }

    /**
     * The name and username are URL encoded, so reserved characters in them stay in their values.
     */
    fun buildCardEnrollment(context: Context): String =
        "${ApiManager.environment.cardEnrollmentWebViewUrl}?type=CARD&action=ENROLL&customerName=${Uri.encode(NexiWallet.stateManager.customerName)}&username=${Uri.encode(NexiWallet.stateManager.getUsername(context))}&sessionId=${NexiWallet.stateManager.sessionId}"

    /**
     * paymentService is the method's serviceLabel, with _COMBINED appended when combined is true,
     * so a label L becomes L_COMBINED. paymentCardId is added only for CARD payments; for other
     * methods cardId is not used.
     */
    fun buildPayment(
        context: Context,
        transactionId: Long,
        paymentMethod: PaymentMethod,
        combined: Boolean,
        cardId: Long? = null,
    ): String =
        "${ApiManager.environment.paymentWebViewUrl}" +
            "?customerName=${Uri.encode(NexiWallet.stateManager.customerName)}" +
            "&username=${Uri.encode(NexiWallet.stateManager.getUsername(context))}" +
            "&sessionId=${NexiWallet.stateManager.sessionId}" +
            "&transactionId=${transactionId}" +
            "&paymentService=${paymentMethod.serviceLabel}${if (combined) "_COMBINED" else ""}" +
            (if (paymentMethod == PaymentMethod.CARD) "&paymentCardId=$cardId" else "")
}
