/*
 * Retrofit interface whose one call fetches jwks.json from the JWKS base URL.
 */
package it.evroza.wallet.networking.api

import it.evroza.wallet.models.auth.response.JWKSResp
import retrofit2.Call
import retrofit2.http.GET

internal interface JWKSNetworkApi {

    @GET("jwks.json")
    fun getJWKS(): Call<JWKSResp>
}
