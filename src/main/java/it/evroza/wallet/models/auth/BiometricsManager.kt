package it.evroza.wallet.models.auth

import android.content.Context
import it.evroza.wallet.NexiWallet

/**
 * Biometric unlock of the wallet; clearing it drops the biometric flag and the PIN kept for it.
 */
object BiometricsManager {

    fun clear(context: Context) {
        NexiWallet.stateManager.resetBiometricStatus(context)
    }
}
