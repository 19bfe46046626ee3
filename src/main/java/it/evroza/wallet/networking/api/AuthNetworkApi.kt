/*
 * Retrofit interface for the auth server's SSO, device-enrollment, token and logout endpoints,
 * resolved against the environment's auth base URL. Each method returns a Call that the caller
 * must execute or enqueue. Bearer tokens, device ids and risk data travel as headers, and the two
 * token endpoints send form-encoded fields.
 */
package it.evroza.wallet.networking.api

import it.evroza.wallet.NexiWallet
import it.evroza.wallet.models.auth.request.DeviceEnrollReq
import it.evroza.wallet.models.auth.request.FinalizeEnrollReq
import it.evroza.wallet.models.auth.request.StartDeviceEnrollSSOReq
import it.evroza.wallet.models.auth.request.UploadPublicKeyReq
import it.evroza.wallet.models.auth.request.VerifyOTPSSOReq
import it.evroza.wallet.models.auth.response.DeviceEnrollResp
import it.evroza.wallet.models.auth.response.InitSSOResp
import it.evroza.wallet.models.auth.response.StartDeviceEnrollSSOResp
import it.evroza.wallet.models.auth.response.TokenResp
import it.evroza.wallet.models.auth.response.UploadPublicKeyResp
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

internal interface AuthNetworkApi {

    /**
     * The default app id is read from the state manager at each call, not once.
     */
    @GET("init-sso-federatedusers")
    fun initSSO(
        @Header("appId") appId: String = NexiWallet.stateManager.appId
    ): Call<InitSSOResp>

    /**
     * The state and code arrive as query parameters, and the session id goes in the anoidc-session
     * header.
     */
    @GET("callback-federatedusers")
    fun callbackSSO(
        @Query("state") state: String,
        @Query("code") code: String,
        @Header("anoidc-session") sessionId: String
    ): Call<TokenResp>

    /**
     * allowUnsafeNonAsciiValues lets the riskIt value contain non-ASCII characters without
     * Retrofit rejecting the header.
     */
    @POST("start-device-enroll-federatedusers-light")
    // Start the enrollment process, and let the server send an OTP to the user
    fun startDeviceEnrollSSOLight(
        @Header("Authorization") authorization: String,
        @Header("device-id") deviceId: String,
        @Header(value = "riskIt", allowUnsafeNonAsciiValues = true) riskIt: String,
        @Body request: StartDeviceEnrollSSOReq
    ): Call<StartDeviceEnrollSSOResp>

    /**
     * Posts to the same path as startDeviceEnrollSSOLight and differs only in its body type and
     * headers.
     */
    @POST("start-device-enroll-federatedusers-light")
    // Verify the OTP sent by the server
    fun verifyOtpSSOLight(
        @Header("Authorization") authorization: String,
        @Body request: VerifyOTPSSOReq
    ): Call<TokenResp>

    @POST("upload-public-key")
    fun uploadPublicKey(
        @Header("Authorization") authorization: String,
        @Body request: UploadPublicKeyReq
    ): Call<UploadPublicKeyResp>

    /**
     * Like verifyOtpSSOLight, this returns a TokenResp.
     */
    @POST("finalize-enroll")
    fun finalizeEnroll(
        @Header("Authorization") authorization: String,
        @Body request: FinalizeEnrollReq
    ): Call<TokenResp>

    /**
     * The response is returned as a raw body with no converter mapping.
     */
    @POST("logout")
    fun logout(@Header("Authorization") jwt: String): Call<ResponseBody>

    /**
     * The parameter named pin is sent as the form field code, alongside code_verifier and
     * client_id.
     */
    @FormUrlEncoded
    @POST("enrollment/oauth2/token")
    fun tokenEnroll(
        @Field("code") pin: String,
        @Field("code_verifier") codeVerifier: String,
        @Field("client_id") appId: String
    ): Call<TokenResp>

    @POST("device-enroll")
    fun deviceEnroll(
        @Header("Authorization") jwt: String,
        @Body request: DeviceEnrollReq
    ): Call<DeviceEnrollResp>

    /**
     * Since defaulted parameters come before required ones, callers relying on the channel and
     * grant_type defaults must pass the later arguments by name.
     */
    @FormUrlEncoded
    @POST("mfa/oauth2/token")
    fun tokenLogin(
        @Header("channel") channel: String = "android",
        @Header("device-id") deviceId: String,
        @Header(value = "riskIt", allowUnsafeNonAsciiValues = true) riskIt: String,
        @Field("grant_type") grantType: String = "password",
        @Field("username") username: String,
        @Field("otp") otp: String
    ): Call<TokenResp>

    /**
     * Retrofit URL-encodes the username before putting it in the path, so reserved characters
     * cannot add path segments.
     */
    @PUT("protected/service/internal/v1/user/update-enroll/{username}")
    fun updateEnrollmentStatus(
        @Header("Authorization") jwt: String,
        @Path("username") username: String
    ): Call<ResponseBody>
}
