/*
 * Builds the Retrofit service objects for the auth, JWKS and protected APIs. Each getter asks for
 * a fresh OkHttp client builder, points Retrofit at one of the environment's base URLs, attaches
 * that client, then registers the Gson converter and creates the proxy. Every client gets a
 * request-tracking interceptor and full body logging. When debugging is enabled for the
 * integration environment, the client also accepts every certificate chain and host name. Nothing
 * is cached or shared between calls, so each getter call yields a new client and a new service
 * object.
 */
package it.evroza.wallet.networking

import android.annotation.SuppressLint
import it.evroza.wallet.NexiWallet
import it.evroza.wallet.networking.api.AuthNetworkApi
import it.evroza.wallet.networking.api.JWKSNetworkApi
import it.evroza.wallet.networking.api.ProtectedNetworkApi
import it.evroza.wallet.networking.env.BaseEnvironment
import it.evroza.wallet.networking.env.NexiEnvironment
import it.evroza.wallet.networking.utils.interceptors.AuthenticationInterceptor
import it.evroza.wallet.networking.utils.interceptors.RequestTrackingInterceptor
import it.evroza.wallet.utils.log.NexiLogger
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.security.SecureRandom
import java.security.cert.X509Certificate
import java.util.concurrent.TimeUnit
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManager
import javax.net.ssl.X509TrustManager

internal object NetworkProvider {

    /**
     * Adds the Gson converter and finalises the builder, so callers must already have set the base
     * URL and client; Retrofit's build() throws if the base URL is missing.
     */
    private fun addConverters(builder: Retrofit.Builder): Retrofit =
        builder
            .addConverterFactory(GsonConverterFactory.create())
            .build()

    /**
     * Returns a new builder on each call, so a caller can add interceptors or timeouts without
     * changing the clients of the other APIs.
     */
    private fun getBaseOkHttpClientBuilder(): OkHttpClient.Builder {
        val builder = OkHttpClient.Builder()

        // Added first, so this is the outermost application interceptor and runs before the logger
        // on every request.
        builder.addInterceptor(RequestTrackingInterceptor())

        val loggingInterceptor = HttpLoggingInterceptor(NexiLogger)
        // BODY level logs request and response lines, headers and bodies through the wallet
        // logger.
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY)
        builder.addInterceptor(loggingInterceptor)

        // Install the all-trusting trust manager if some of environments has debugging enabled
        if (NexiWallet.systemUtils.shouldBeDebugging(setOf(NexiEnvironment.Integration))) {
            // Any failure while setting up the TLS context, such as an unavailable protocol, is
            // rethrown below, so client creation fails instead of going on with the default trust
            // settings.
            try {
                // Create a trust manager that does not validate certificate chains
                val trustAllCerts = arrayOf<TrustManager>(
                    X509TrustAllCerts()
                )

                // Install the all-trusting trust manager
                val sslContext = SSLContext.getInstance("SSL")
                // Null key managers mean the client presents no certificate of its own during the
                // handshake.
                sslContext.init(null, trustAllCerts, SecureRandom())

                // Create an ssl socket factory with our all-trusting manager
                val sslSocketFactory = sslContext.socketFactory

                // The same manager instance is passed alongside the factory, so OkHttp's own chain
                // checks agree with the socket factory's.
                builder.sslSocketFactory(sslSocketFactory, trustAllCerts[0] as X509TrustManager)
                // Returning true accepts any host name, whatever the certificate's subject.
                builder.hostnameVerifier { _, _ -> true }
            } catch (e: Exception) {
                throw RuntimeException(e)
            }
        }

        return builder
    }

    /**
     * Both check methods return without throwing, which is how a trust manager accepts a chain, so
     * every client and server chain passes; no accepted issuers are advertised. The lint
     * suppressions silence the warnings for this pattern.
     */
    @SuppressLint("CustomX509TrustManager")
    class X509TrustAllCerts : X509TrustManager {
        @SuppressLint("TrustAllX509TrustManager")
        override fun checkClientTrusted(chain: Array<out X509Certificate>, authType: String) {
        }

        @SuppressLint("TrustAllX509TrustManager")
        override fun checkServerTrusted(chain: Array<out X509Certificate>, authType: String) {
        }

        override fun getAcceptedIssuers(): Array<X509Certificate> = arrayOf()
    }

    /**
     * Uses the base client unchanged, so calls keep OkHttp's default timeouts and carry no
     * authentication interceptor.
     */
    fun getAuthApi(environment: BaseEnvironment): AuthNetworkApi {
        val retrofitBuilder = Retrofit.Builder()
            .baseUrl(environment.authApiUrl)
            .client(getBaseOkHttpClientBuilder().build())

        return addConverters(retrofitBuilder).create(AuthNetworkApi::class.java)
    }

    fun getJwksApi(environment: BaseEnvironment): JWKSNetworkApi {
        val retrofitBuilder = Retrofit.Builder()
            .baseUrl(environment.jwksApiUrl)
            .client(getBaseOkHttpClientBuilder().build())

        return addConverters(retrofitBuilder).create(JWKSNetworkApi::class.java)
    }

    /**
     * Only this client adds the authentication interceptor and explicit timeouts. Because
     * interceptors run in the order they are added, the logger sees each request before the
     * authentication interceptor does, so anything that interceptor adds does not appear in the
     * logged request.
     */
    fun getProtectedApi(environment: BaseEnvironment): ProtectedNetworkApi {
        val retrofitBuilder = Retrofit.Builder()
            .baseUrl(environment.sessionApiUrl)
        val okHttpClientBuilder = getBaseOkHttpClientBuilder()

        okHttpClientBuilder.addInterceptor(AuthenticationInterceptor())
        // These 30-second connect, read and write limits apply only to protected calls.
        okHttpClientBuilder.connectTimeout(30, TimeUnit.SECONDS)
        okHttpClientBuilder.readTimeout(30, TimeUnit.SECONDS)
        okHttpClientBuilder.writeTimeout(30, TimeUnit.SECONDS)

        // The client is built only after the interceptor and timeouts are added, because the
        // builder's settings are taken when build() runs.
        retrofitBuilder.client(okHttpClientBuilder.build())
        return addConverters(retrofitBuilder).create(ProtectedNetworkApi::class.java)
    }
}
