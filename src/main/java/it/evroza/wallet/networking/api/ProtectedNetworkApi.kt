/*
 * Retrofit interface for session-scoped calls: customer configs, user maintenance, payment cards,
 * transactions, payments and e-purses, resolved against the environment's session base URL. None
 * of these methods takes an Authorization header, because the client built for this interface adds
 * the authentication interceptor and 30-second timeouts. Calls typed ResponseBody hand back the
 * raw body without conversion. Path values are URL-encoded by Retrofit.
 */
package it.evroza.wallet.networking.api

import it.evroza.wallet.models.auth.request.UpdateFirebaseTokenReq
import it.evroza.wallet.models.cards.request.CreateEPurseReq
import it.evroza.wallet.models.cards.request.CreatePaymentReq
import it.evroza.wallet.models.cards.request.EditCardAliasReq
import it.evroza.wallet.models.cards.request.EndEnrollmentReq
import it.evroza.wallet.models.cards.request.GetEPursesReq
import it.evroza.wallet.models.cards.request.ModifyEPurseReq
import it.evroza.wallet.models.cards.request.PayEPurseReq
import it.evroza.wallet.models.cards.request.RemoveEPurseReq
import it.evroza.wallet.models.cards.request.RemovePaymentCardReq
import it.evroza.wallet.models.cards.request.SetDefaultPaymentCardReq
import it.evroza.wallet.models.cards.response.CreateEPurseResp
import it.evroza.wallet.models.cards.response.CreatePaymentResp
import it.evroza.wallet.models.cards.response.EditCardAliasResp
import it.evroza.wallet.models.cards.response.EndEnrollmentResp
import it.evroza.wallet.models.cards.response.GetEPursesResp
import it.evroza.wallet.models.cards.response.GetPaymentCardsResp
import it.evroza.wallet.models.cards.response.ModifyEPurseResp
import it.evroza.wallet.models.configs.response.GetConfigsResp
import it.evroza.wallet.models.transactions.request.EndPaymentReq
import it.evroza.wallet.models.transactions.request.GetTransactionReq
import it.evroza.wallet.models.transactions.request.GetTransactionsReq
import it.evroza.wallet.models.transactions.request.PayGPayReq
import it.evroza.wallet.models.transactions.request.PayMITReq
import it.evroza.wallet.models.transactions.response.EndPaymentResp
import it.evroza.wallet.models.transactions.response.GetPendingTransactionResp
import it.evroza.wallet.models.transactions.response.GetTransactionResp
import it.evroza.wallet.models.transactions.response.GetTransactionsResp
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path

internal interface ProtectedNetworkApi {

    /**
     * The customer name becomes the last path segment.
     */
    @GET("configs/{customerName}")
    fun getCustomerConfigs(
        @Path("customerName") customerName: String
    ): Call<GetConfigsResp>

    /**
     * Sends the request body as JSON through the Gson converter and ignores any typed response.
     */
    @POST("user/setFirebaseRegistrationId")
    fun updateFirebaseToken(
        @Body request: UpdateFirebaseTokenReq
    ): Call<ResponseBody>

    /**
     * Uses HTTP DELETE with the username in the path and no body.
     */
    @DELETE("user/delete/{username}")
    fun deleteUser(
        @Path("username") username: String
    ): Call<ResponseBody>

    /**
     * Path order is username, then customerName, the same as getPendingTransaction.
     */
    @GET("payment-card/list/{username}/{customerName}")
    fun getPaymentCards(
        @Path("username") username: String,
        @Path("customerName") customerName: String
    ): Call<GetPaymentCardsResp>

    @POST("payment-card/setDefaultCard")
    fun setDefaultPaymentCard(
        @Body request: SetDefaultPaymentCardReq
    ): Call<ResponseBody>

    /**
     * Card removal returns only a raw body, so callers learn of success from the HTTP status.
     */
    @POST("payment-card/remove")
    fun removePaymentCard(
        @Body request: RemovePaymentCardReq
    ): Call<ResponseBody>

    @POST("payment-card/enrollment/end")
    fun endEnrollment(
        @Body request: EndEnrollmentReq
    ): Call<EndEnrollmentResp>

    @POST("payment-card/updateCardAlias")
    fun editCardAlias(
        @Body request: EditCardAliasReq
    ): Call<EditCardAliasResp>

    @GET("transaction/in-pending/{username}/{customerName}")
    fun getPendingTransaction(
        @Path("username") username: String,
        @Path("customerName") customerName: String
    ): Call<GetPendingTransactionResp>

    /**
     * Listing uses POST because its filters travel in the JSON body, not in the URL.
     */
    @POST("transaction/list")
    fun getTransactions(
        @Body request: GetTransactionsReq
    ): Call<GetTransactionsResp>

    @POST("transaction/getTransaction")
    fun getTransaction(
        @Body request: GetTransactionReq
    ): Call<GetTransactionResp>

    /**
     * createPayment has its own response type, while endPayment, payMIT and payGPay all return
     * EndPaymentResp, so one handler can read the result of any of those three.
     */
    @POST("payment-card/createPayment")
    fun createPayment(
        @Body request: CreatePaymentReq
    ): Call<CreatePaymentResp>

    @POST("payment-card/endPayment")
    fun endPayment(
        @Body request: EndPaymentReq
    ): Call<EndPaymentResp>

    @POST("payment-card/mitPayment")
    fun payMIT(
        @Body request: PayMITReq
    ): Call<EndPaymentResp>

    @POST("payment-card/gpayPayment")
    fun payGPay(
        @Body request: PayGPayReq
    ): Call<EndPaymentResp>

    //
    // ****************************************************** E-Purses ******************************************************
    //

    @POST("e-purse/create")
    fun createEPurse(
        @Body request: CreateEPurseReq
    ): Call<CreateEPurseResp>

    /**
     * Like getTransactions, this read goes through POST with its criteria in the body.
     */
    @POST("e-purse/getEPurseList")
    fun getEPurses(
        @Body request: GetEPursesReq
    ): Call<GetEPursesResp>

    @POST("e-purse/modify")
    fun modifyEPurse(
        @Body request: ModifyEPurseReq
    ): Call<ModifyEPurseResp>

    /**
     * Deletion returns a raw body, as payEPurse does below.
     */
    @POST("e-purse/delete")
    fun removeEPurse(
        @Body request: RemoveEPurseReq
    ): Call<ResponseBody>

    /**
     * Returns a raw body, so the caller must inspect the HTTP status or body to learn the outcome.
     */
    @POST("e-purse/pay")
    fun payEPurse(
        @Body request: PayEPurseReq
    ): Call<ResponseBody>
}
