package it.evroza.wallet.networking.calls

import android.content.Context
import it.evroza.wallet.NexiWallet
import it.evroza.wallet.models.auth.request.DeviceEnrollReq
import it.evroza.wallet.models.auth.request.FinalizeEnrollReq
import it.evroza.wallet.models.auth.request.StartDeviceEnrollSSOReq
import it.evroza.wallet.models.auth.request.UpdateFirebaseTokenReq
import it.evroza.wallet.models.auth.request.UploadPublicKeyReq
import it.evroza.wallet.models.auth.request.VerifyOTPSSOReq
import it.evroza.wallet.models.error.NexiError
import it.evroza.wallet.networking.ApiManager
import it.evroza.wallet.networking.NetworkManager
import it.evroza.wallet.security.KeyManager
import it.evroza.wallet.security.RiskManager
import it.evroza.wallet.utils.getPublicPem
import it.evroza.wallet.utils.auth.UserEnrollmentDataHolder
import it.evroza.wallet.utils.log.ErrorLauncher
import it.evroza.wallet.utils.log.NexiLogger
import it.evroza.wallet.utils.validation.NexiValidator

/**
 * Extension calls on ApiManager for the SSO, enrollment and session flows. Each one hands its
 * success and HTTP error handler classes to NetworkManager, and the caller's onError for transport
 * failures.
 */
internal object AuthenticationCalls {
    /**
     * Initialize the SSO process
     *
     * @receiver ApiManager instance
     * @param onSuccess Invoked when request succeeds, it provides the callback `URL` for the `webView`
     * @param onError Invoked when the request has failed
     */
    fun ApiManager.initSSO(onSuccess: ((String, String) -> Unit), onError: ((NexiError) -> Unit)) {
        // The callback receives the redirect URI first and the anoidc session second. The session
        // is later passed back to callbackSSO together with the code and state of the redirect URL.
        NetworkManager.callApi(
            call = authApi.initSSO(),
            onSuccess = InitSSOSuccess(onSuccess),
            onHttpError = InitSSOHttpError(onError),
            onFailure = onError,
            shouldBypassSessionExpiredCheck = true
        )
    }

    /**
     * On `URL` callback, retrieve the access token
     * @receiver ApiManager instance
     * @param authCode Attribute of the `URL`
     * @param state Attribute of the `URL`
     * @param session Attribute of the `URL`
     * @param onSuccess If retrieving the access token is successful
     * @param onError Invoked when the request has failed
     */
    fun ApiManager.callbackSSO(authCode: String, state: String, session: String, onSuccess: (() -> Unit), onError: ((NexiError) -> Unit)) {
        // The order here is state, authCode, session, which differs from this function's parameter
        // order. Keep the named or positional order of authApi.callbackSSO when editing.
        NetworkManager.callApi(
            call = authApi.callbackSSO(state, authCode, session),
            onSuccess = CallbackSsoOnSuccess(onSuccess),
            onHttpError = CallbackSsoOnHttpError(onError),
            onFailure = onError,
            shouldBypassSessionExpiredCheck = true
        )
    }

    /**
     * Async call to make a token login
     * @receiver ApiManager instance
     * @param context Application [Context]
     * @param otp One-time-password
     * @param onSuccess Invoked when the request succeeds
     * @param onError Invoked when the request has failed
     */
    fun ApiManager.tokenLogin(context: Context, otp: String, onSuccess: () -> Unit, onError: (NexiError) -> Unit) {
        // A successful HTTP call with a null body is still reported as DATA_FORMAT_ERROR, so
        // onSuccess only runs when a token was returned and stored.
        NetworkManager.callApi(
            call = authApi.tokenLogin(
                deviceId = NexiWallet.stateManager.getDeviceId(context),
                riskIt = RiskManager.riskIt,
                username = NexiWallet.stateManager.getUsername(context),
                otp = otp
            ),
            onSuccess = TokenLoginSuccess(onError, onSuccess),
            onHttpError = TokenLoginErrorHandler(onError),
            onFailure = onError,
            shouldBypassSessionExpiredCheck = true
        )
    }

    /**
     * Tries to enroll the user
     *
     * @receiver ApiManager instance
     * @param authCode Fetched during sso process on [callbackSSO]
     * @param onSuccess Invoked when user is successfully enrolled
     * @param onError Invoked when the request has failed
     */
    fun ApiManager.tokenEnroll(authCode: String, onSuccess: () -> Unit, onError: (NexiError) -> Unit) {
        // The code verifier comes from KeyManager.getOrCreateCodeVerifier, so every call to
        // tokenEnroll sends whatever verifier KeyManager currently holds rather than generating
        // one here.
        NetworkManager.callApi(
            call = authApi.tokenEnroll(
                pin = authCode,
                codeVerifier = KeyManager.getOrCreateCodeVerifier(),
                appId = NexiWallet.stateManager.appId
            ),
            onSuccess = TokenEnrollSuccess(onSuccess),
            onHttpError = TokenEnrollErrorHandler(onError),
            onFailure = onError,
            shouldBypassSessionExpiredCheck = true
        )
    }

    /**
     * Makes light flow calls to start device enroll flow
     *
     * @receiver ApiManager instance
     * @param context Application [Context]
     * @param onSuccess Invoked when device enroll step is successfully complete
     * @param onError Invoked when device enroll step has failed
     */
    @Suppress("unused")
    fun ApiManager.startDeviceEnrollSSOLight(context: Context, onSuccess: () -> Unit, onError: (NexiError) -> Unit) {
        // The bearer token and other values are read from UserEnrollmentDataHolder at the moment
        // of the call. The access token must already be set by an earlier step, or the header
        // carries whatever the holder contains.
        NetworkManager.callApi(
            call = authApi.startDeviceEnrollSSOLight(
                authorization = "Bearer ${UserEnrollmentDataHolder.accessToken}",
                deviceId = NexiWallet.stateManager.getDeviceId(context),
                riskIt = RiskManager.riskIt,
                request = StartDeviceEnrollSSOReq(
                    NexiWallet.stateManager.appId,
                    NexiWallet.stateManager.customerName
                )
            ),
            onSuccess = StartDeviceEnrollSSOLightSuccess(onSuccess),
            onHttpError = StartDeviceEnrollSSOLightHttpError(onError),
            onFailure = onError,
            shouldBypassSessionExpiredCheck = true
        )
    }

    /**
     * Makes light flow calls to verify one-time-password SSO
     *
     * @receiver ApiManager instance
     * @param otp One-time-password
     * @param onSuccess Invoked when the request succeeds
     * @param onError Invoked when verify otp has failed
     */
    @Suppress("unused")
    fun ApiManager.verifyOtpSSOLight(otp: String, onSuccess: () -> Unit, onError: (NexiError) -> Unit) {
        // The OTP format is checked on the device first, and the early return means no network
        // call is made for a malformed OTP. The error is raised through ErrorLauncher, not the
        // NetworkManager path.
        if (!NexiValidator.isOtpValid(otp)) {
            ErrorLauncher.runNexiError(NexiError.OTP_WRONG_FORMAT, onError)
            return
        }
        // The transactionId sent here is taken from UserEnrollmentDataHolder, so it must belong to
        // the same enrollment attempt as the access token.
        NetworkManager.callApi(
            call = authApi.verifyOtpSSOLight(
                authorization = "Bearer ${UserEnrollmentDataHolder.accessToken}",
                request = VerifyOTPSSOReq(
                    otp = otp,
                    transactionId = UserEnrollmentDataHolder.transactionId
                )
            ),
            onSuccess = VerifyOtpSSOLightResponseHandler(onSuccess),
            onHttpError = VerifyOtpSSOLightErrorHandler(onError),
            onFailure = onError,
            shouldBypassSessionExpiredCheck = true
        )
    }

    /**
     * Makes light flow calls to perform device enroll
     * @receiver ApiManager instance
     * @param context Application [Context]
     * @param onSuccess Invoked when device enroll step is successfully complete
     * @param onError Invoked when device enroll step has failed
     */
    fun ApiManager.deviceEnroll(context: Context, onSuccess: () -> Unit, onError: (NexiError) -> Unit) {
        // The raw nonce is kept in UserEnrollmentDataHolder before the request is built, so it
        // outlives this call and a later step can read it. Calling deviceEnroll again overwrites
        // it with a fresh one.
        UserEnrollmentDataHolder.nonce = KeyManager.generateNonce()
        // If getEncodedNonce returns null, the request still goes out with an empty string in the
        // nonce field rather than failing locally.
        NetworkManager.callApi(
            authApi.deviceEnroll(
                jwt = "Bearer ${UserEnrollmentDataHolder.accessToken}",
                DeviceEnrollReq(
                    KeyManager.getEncodedNonce(UserEnrollmentDataHolder.nonce) ?: "",
                    UserEnrollmentDataHolder.username,
                    NexiWallet.stateManager.getDeviceId(context)
                )
            ),
            onSuccess = DeviceEnrollOnSuccess(onSuccess),
            onHttpError = DeviceEnrollOnHttpError(onError),
            onFailure = onError,
            shouldBypassSessionExpiredCheck = true
        )
    }

    /**
     * Makes light flow calls to finalize the enroll process
     *
     * @receiver ApiManager instance
     * @param context Application [Context]
     * @param otp One-time-password
     * @param onSuccess Invoked when finalize enroll step is successfully complete
     * @param onError Invoked when finalize enroll step has failed
     */
    fun ApiManager.finalizeEnroll(context: Context, otp: String, onSuccess: () -> Unit, onError: (NexiError) -> Unit) {
        // The OTP is sent without the local format check that verifyOtpSSOLight performs, so a
        // malformed value is rejected only by the server.
        NetworkManager.callApi(
            authApi.finalizeEnroll(
                authorization = "Bearer ${UserEnrollmentDataHolder.accessToken}",
                FinalizeEnrollReq(
                    otp,
                    NexiWallet.stateManager.getDeviceId(context)
                )
            ),
            onSuccess = FinalizeEnrollOnSuccess(onSuccess),
            onHttpError = FinalizeEnrollOnHttpError(onError),
            onFailure = onError,
            shouldBypassSessionExpiredCheck = true
        )
    }

    /**
     * Uploads public `JWK` generated locally on device
     *
     * @receiver ApiManager instance
     * @param onSuccess Invoked when update public key is successfully complete
     * @param onError Invoked when update public key has failed
     */
    fun ApiManager.uploadPublicKey(onSuccess: () -> Unit, onError: (NexiError) -> Unit) {
        // Only the public part of the local JWK is uploaded, converted to PEM through the
        // getPublicPem extension.
        NetworkManager.callApi(
            authApi.uploadPublicKey(
                authorization = "Bearer ${UserEnrollmentDataHolder.accessToken}",
                request = UploadPublicKeyReq(KeyManager.localJWK.getPublicPem())
            ),
            onSuccess = UploadPublicKeyResponseHandler(onSuccess),
            onHttpError = UploadPublicKeyErrorHandler(onError),
            onFailure = onError,
            shouldBypassSessionExpiredCheck = true
        )
    }

    /**
     * Updates enrollment status
     *
     * @receiver ApiManager instance
     * @param context Application [Context]
     * @param onSuccess Invoked when update enrollment is successfully complete
     * @param onError Invoked when update enrollment has failed
     */
    fun ApiManager.updateEnrollmentStatus(context: Context, onSuccess: () -> Unit, onError: (NexiError) -> Unit) {
        // The token and username from UserEnrollmentDataHolder are written to the state only after
        // the server accepts the status update. On failure the stored username is left as it was.
        // Unlike the enrollment calls above, this one keeps the session-expired check.
        NetworkManager.callApi(
            authApi.updateEnrollmentStatus(
                jwt = "Bearer ${UserEnrollmentDataHolder.accessToken}",
                username = UserEnrollmentDataHolder.username,
            ),
            onSuccess = UpdateEnrollmentStatusSuccess(context, onSuccess),
            onHttpError = UpdateEnrollmentStatusErrorHandler(onError),
            onFailure = onError
        )
    }


    /**
     * Sends the firebase token to the backend
     *
     * @receiver ApiManager instance
     * @param context Application [Context]
     * @param firebaseToken Firebase token to be updated
     * @param onSuccess Invoked when update is successfully complete
     * @param onError Invoked when update has failed
     */
    fun ApiManager.updateFirebaseToken(context:Context, firebaseToken:String, onSuccess: () -> Unit, onError: (NexiError) -> Unit) {
        // This goes through protectedApi, not authApi, and identifies the user by the persisted
        // username. The username is therefore the one saved by updateEnrollmentStatus.
        NetworkManager.callApi(
            protectedApi.updateFirebaseToken(
                UpdateFirebaseTokenReq(
                    NexiWallet.stateManager.getUsername(context),
                    firebaseToken
                ),
            ),
            onSuccess = UpdateFirebaseTokenSuccess(onSuccess),
            onHttpError = UpdateFirebaseTokenErrorHandler(onError),
            onFailure = onError
        )
    }

    /**
     *
     * Gets the `JWKS`
     *
     * @receiver ApiManager instance
     * @param onSuccess Invoked when get JWKS is successfully complete
     * @param onError Invoked when get JWKS has failed
     */
    fun ApiManager.getJWKS(onSuccess: () -> Unit, onError: (NexiError) -> Unit) {
        // The first key of the JWKS is stored as KeyManager.remotePublicJWK; the body is not passed
        // on.
        NetworkManager.callApi(
            jwksApi.getJWKS(),
            onSuccess = GetJWKSSuccess(onSuccess),
            onHttpError = GetJWKSHttpError(onError),
            onFailure = onError,
            shouldBypassSessionExpiredCheck = true
        )
    }

    /**
     * Performs http call to delete user on relying party
     *
     * @receiver ApiManager instance
     * @param context Application [Context]
     * @param onSuccess Invoked when the request succeeds
     * @param onError Invoked when the request has failed
     */
    fun ApiManager.deleteUser(context: Context, onSuccess: () -> Unit, onError: (NexiError) -> Unit) {
        // The username comes from persisted state, not from UserEnrollmentDataHolder. Local state
        // is cleared only after the server confirms the deletion, so a failed call leaves the user
        // enrolled on the device.
        NetworkManager.callApi(
            protectedApi.deleteUser(NexiWallet.stateManager.getUsername(context)),
            onSuccess = DeleteUserOnSuccess(context, onSuccess),
            onHttpError = DeleteUserOnHttpError(onError),
            onFailure = onError
        )
    }

    /**
     * Performs http call to log out
     *
     * @receiver ApiManager instance
     * @param context Application [Context]
     * @param onSuccess Invoked when call is successfully complete
     */
    fun ApiManager.logout(context: Context, onSuccess: () -> Unit) {
        // The access token is read here, before clearState runs below, because the argument is
        // evaluated when the call is built. Moving the clear above this line would send the
        // cleared value instead.
        NetworkManager.callApi(
            authApi.logout(
                NexiWallet.stateManager.accessToken
            ),
            onSuccess = LogoutSuccess,
            onHttpError = LogoutHttpError,
            onFailure = LogoutError
        )
        // Local state is cleared and onSuccess fires right after the request is handed to
        // NetworkManager, without waiting for its result. All callbacks of the call are empty, so
        // a failed server logout still leaves the device logged out and the caller is never told.
        NexiWallet.stateManager.clearState(context)
        onSuccess()
    }
}
