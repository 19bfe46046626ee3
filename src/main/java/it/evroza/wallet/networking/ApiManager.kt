/*
 * Holds the target environment and builds each Retrofit API from it on first use. Because each API
 * is lazy, the environment it gets is the one set at that moment.
 */
package it.evroza.wallet.networking

import it.evroza.wallet.networking.api.AuthNetworkApi
import it.evroza.wallet.networking.api.JWKSNetworkApi
import it.evroza.wallet.networking.api.ProtectedNetworkApi
import it.evroza.wallet.networking.env.BaseEnvironment
import it.evroza.wallet.networking.env.NexiEnvironment

internal object ApiManager {
    /**
     * Must be set before any API below is first read; a later change doesn't reach APIs already
     * created.
     */
    var environment : BaseEnvironment = NexiEnvironment.Integration
    val protectedApi : ProtectedNetworkApi by lazy { NetworkProvider.getProtectedApi(environment) }
    val authApi : AuthNetworkApi by lazy { NetworkProvider.getAuthApi(environment) }
    val jwksApi : JWKSNetworkApi by lazy { NetworkProvider.getJwksApi(environment) }
}
