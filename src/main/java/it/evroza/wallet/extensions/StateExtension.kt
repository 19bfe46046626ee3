/*
 * Exposes read-only views of the wallet state as NexiWallet extension properties and functions,
 * each of which delegates to stateManager.
 */
package it.evroza.wallet.extensions

import android.content.Context
import androidx.lifecycle.LiveData
import it.evroza.wallet.NexiWallet

object StateExtension {
    val NexiWallet.isInitialized : Boolean
        get() = stateManager.isConfigured

    fun NexiWallet.isEnrolled(context: Context) : Boolean = stateManager.isEnrolled(context)
    fun NexiWallet.isBiometricEnabled(context: Context) : Boolean = stateManager.isBiometricEnabled(context)
    val NexiWallet.isAuthenticated : Boolean
        get() = stateManager.isAuthenticated
    /**
     * Strips the customer name as a case-insensitive prefix. For example, "StoreUser7" with
     * customer "Store" becomes "storeuser7", then "user7". The result stays lowercase and is
     * unchanged when the prefix is absent.
     */
    fun NexiWallet.getUsername(context: Context) : String = with(stateManager.getUsername(context).lowercase()) {
        removePrefix(customerName.lowercase())
    }
    val NexiWallet.customerName : String
        get() = stateManager.customerName
    val NexiWallet.version : String
        get() = stateManager.version
    val NexiWallet.isBusy : LiveData<Boolean>
        get() = stateManager._isBusy
}
