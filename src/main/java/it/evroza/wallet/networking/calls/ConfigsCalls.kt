package it.evroza.wallet.networking.calls

import it.evroza.wallet.NexiWallet
import it.evroza.wallet.models.configs.response.GetConfigsResp
import it.evroza.wallet.models.error.NexiError
import it.evroza.wallet.networking.ApiManager
import it.evroza.wallet.networking.NetworkManager
import it.evroza.wallet.networking.utils.HttpStatusCode
import it.evroza.wallet.networking.utils.ServiceError
import it.evroza.wallet.utils.Configurations
import it.evroza.wallet.utils.log.ErrorLauncher

/**
 * Object that contains the method used to perform the call on the configurations.
 */
internal object ConfigsCalls {
    /**
     * Gets the configurations
     *
     * @param onSuccess called on success. The configs have been saved locally
     *
     * @param onError called on error with the relative error type
     */
    fun ApiManager.getCustomerConfigs(
        onSuccess: () -> Unit,
        onError: (NexiError) -> Unit,
    ) {
        // The customer name held by the state manager is sent as the customerId, so it must be set
        // before this call is made.
        val call = protectedApi.getCustomerConfigs(
            customerName = NexiWallet.stateManager.customerName
        )
        // Success handler
        val onConfigs = { resp: GetConfigsResp? ->
            val configurations = resp?.configsList ?: emptyList()
            Configurations.mapConfigs(configurations) // Store configs locally
            onSuccess()
        }
        // Error handler
        val onHttpError = { _: HttpStatusCode, _: ServiceError ->
            ErrorLauncher.runNexiError(
                NexiError.RETRIEVE_ERROR, onError
            )
        }

        // HTTP errors are reported to the caller as RETRIEVE_ERROR whatever the status, while
        // transport failures reach onError unchanged. A null body still counts as success: the
        // configs are mapped from an empty list and onSuccess runs.
        NetworkManager.callApi<GetConfigsResp, ServiceError>(
            call, onSuccess = onConfigs, onHttpError = onHttpError, onFailure = onError,
        )
    }
}
