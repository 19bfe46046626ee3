package it.evroza.wallet.networking.calls

import it.evroza.wallet.models.auth.response.DeviceEnrollResp
import it.evroza.wallet.utils.getAsSeed
import it.evroza.wallet.utils.auth.UserEnrollmentDataHolder

internal class DeviceEnrollOnSuccess(
    private val onSuccess: () -> Unit,
) : (DeviceEnrollResp?) -> Unit {

    override fun invoke(resp: DeviceEnrollResp?) {
        // A null response or seed is turned into an empty string before conversion, so getAsSeed
        // always receives a non-null string.
        UserEnrollmentDataHolder.seed = resp?.seed.orEmpty().getAsSeed()
        onSuccess()
    }

}
