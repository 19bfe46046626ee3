package it.evroza.wallet.networking.calls

import android.util.Log
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import okhttp3.ResponseBody
import it.evroza.wallet.NexiWallet
import it.evroza.wallet.models.error.NexiError
import it.evroza.wallet.networking.NetworkManager
import it.evroza.wallet.networking.utils.HttpStatusCode
import it.evroza.wallet.networking.utils.ServiceError
import it.evroza.wallet.utils.TAG
import it.evroza.wallet.utils.log.NexiLogger

/**
 * Concrete [Callback] implementation for remove payment card service call.
 * @property onSuccess Invoked when the call is successful.
 * @property shouldBypassSessionExpiredCheck Parameter to handle the session expired error.
 * @property onHttpError Invoked when a well-known service error is received.
 * @property onFailure Invoked when the call fails for a connection error.
 */
internal class RemovePaymentCardCallback(
   private val onSuccess: (ResponseBody) -> Unit,
   private val shouldBypassSessionExpiredCheck: Boolean,
   private val onHttpError: (HttpStatusCode, ServiceError) -> Unit,
   private val onFailure: (NexiError) -> Unit

) : Callback<ResponseBody> {

   /**
    * Connection-level failures are delegated whole to the network manager, which reports them
    * through onFailure.
    */
   override fun onFailure(call: Call<ResponseBody>, throwable: Throwable) {
      NetworkManager.handleFailureCall(call, throwable, onFailure)
   }

   override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
      if (response.isSuccessful) {
         NetworkManager.handleSuccessfulCall(call, response, onSuccess)
      } else {
         // The raw status is mapped first so the log and the basic-error check see the same value.
         val code = HttpStatusCode.fromCode(response.code())
         NexiLogger.log(
            NetworkManager.TAG,
            "HTTP Request to ${call.request().url} failed with HTTP Status Code ${code.code} - $code",
            Log.WARN
         )
         // The call is ended before any callback runs, so callbacks see no call in progress.
         NexiWallet.stateManager.endCall()
         // Basic errors are reported through onFailure; only the rest reach onHttpError, never
         // both.
         if (!code.isBasicError(onFailure, shouldBypassSessionExpiredCheck)) {
            // The cast throws if the parsed response is not a ServiceError.
            onHttpError(code, ServiceError.fromResponse(response))
         }
      }
   }
}
