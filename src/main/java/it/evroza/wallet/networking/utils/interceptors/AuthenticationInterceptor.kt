/*
 * OkHttp interceptor that rebuilds each outgoing request with resetAuthorizationHeader applied to
 * its builder before passing it down the chain.
 */
package it.evroza.wallet.networking.utils.interceptors

import it.evroza.wallet.utils.resetAuthorizationHeader
import okhttp3.Interceptor
import okhttp3.Response

class AuthenticationInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request().newBuilder().resetAuthorizationHeader()
        return chain.proceed(request.build())
    }
}
