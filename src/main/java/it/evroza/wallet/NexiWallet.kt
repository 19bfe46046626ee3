/*
 * Provides the wallet's entry point. configure sets the log prefix, initialises the authenticator
 * and key components, and collects device data through RiskManager. It then points ApiManager at
 * the chosen environment. Finally it stores the customer name, the app id and a fresh session id
 * in the shared stateManager. The extension functions elsewhere read state back through
 * stateManager.
 */
package it.evroza.wallet

import android.content.Context
import android.util.Log
import it.evroza.wallet.extensions.StateExtension.version
import it.evroza.wallet.networking.ApiManager
import it.evroza.wallet.networking.env.BaseEnvironment
import it.evroza.wallet.networking.env.NexiEnvironment
import it.evroza.wallet.networking.utils.WalletConstants.LOG_PREFIX
import it.evroza.wallet.security.AuthenticatorManager
import it.evroza.wallet.security.KeyManager
import it.evroza.wallet.security.RiskManager
import it.evroza.wallet.state.StateManager
import it.evroza.wallet.state.WalletStateManager
import it.evroza.wallet.utils.TAG
import it.evroza.wallet.utils.log.NexiLogger
import it.evroza.wallet.utils.system.SystemUtils
import it.evroza.wallet.utils.system.WalletSystemUtils
import org.jose4j.lang.JoseException
import java.io.IOException
import java.security.GeneralSecurityException
import java.util.UUID

object NexiWallet {

    /**
     * Mutable and internal, so another StateManager can be swapped in within the module; it
     * defaults to WalletStateManager.
     */
    internal var stateManager : StateManager = WalletStateManager
    internal var systemUtils : SystemUtils = WalletSystemUtils

    /**
     * Method called when the wallet is configured
     *
     */
    @Throws(IOException::class, GeneralSecurityException::class, JoseException::class)
    fun configure(context: Context,
                  customerName : String,
                  appId : String,
                  environment: BaseEnvironment = NexiEnvironment.Production) {

        // The prefix is set before the first log call, so every configuration message carries it.
        NexiLogger.prefix = LOG_PREFIX

        NexiLogger.log(TAG, "Running wallet version: ${version}", Log.INFO, true)

        NexiLogger.log(TAG, "Wallet Configuration Started for customer $customerName, environment: ${environment::class.java.simpleName}", Log.INFO, true)

        // AuthenticatorManager initialized
        AuthenticatorManager.init()

        // KeyManager
        KeyManager.init(context)

        // RiskManager
        RiskManager.obtainDeviceDNA(context)

        // ApiManager
        ApiManager.environment = environment

        // State Manager configuration
        with(stateManager) {
            this.customerName = customerName
            this.appId = appId
            // Each configure call creates a new random UUID, so configuring again starts a new
            // session id.
            sessionId = UUID.randomUUID().toString()
        }

        NexiLogger.log(TAG, "Wallet Configuration OK", Log.INFO, true)

    }

}
