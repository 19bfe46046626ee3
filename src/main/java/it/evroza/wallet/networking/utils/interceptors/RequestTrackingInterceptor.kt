/*
 * OkHttp interceptor that rebuilds each outgoing request with setRequestId and then setSessionId
 * applied to its builder before passing it down the chain.
 */
package it.evroza.wallet.networking.utils.interceptors

import it.evroza.wallet.utils.setRequestId
import it.evroza.wallet.utils.setSessionId
import okhttp3.Interceptor
import okhttp3.Response

class RequestTrackingInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request().newBuilder().setRequestId().setSessionId()
        return chain.proceed(request.build())
    }
}
