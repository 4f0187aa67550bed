/*
 * Retrofit interface for the app's HTTP endpoints, each returning a Call that the caller runs with
 * enqueue or execute. Paths are relative, so they resolve against the base URL of the Retrofit
 * instance that builds the service. Each @Body object is serialized by the converter configured on
 * Retrofit. changePassword and changePin send form fields instead, and the usage and reseller-list
 * calls carry their filters as query parameters.
 */
package com.zaltavio.app.ezzerecharge.network

import com.zaltavio.app.ezzerecharge.model.AccountInfo
import com.zaltavio.app.ezzerecharge.model.Payment
import com.zaltavio.app.ezzerecharge.model.Reseller
import com.zaltavio.app.ezzerecharge.model.User
import com.zaltavio.app.ezzerecharge.model.body.DeviceTokenBody
import com.zaltavio.app.ezzerecharge.model.body.EditRates
import com.zaltavio.app.ezzerecharge.model.body.FlexiRequestBody
import com.zaltavio.app.ezzerecharge.model.body.LoginBody
import com.zaltavio.app.ezzerecharge.model.response.AccountBalance
import com.zaltavio.app.ezzerecharge.model.response.BalanceReportResponse
import com.zaltavio.app.ezzerecharge.model.response.ChangePasswordResponse
import com.zaltavio.app.ezzerecharge.model.response.CreateResellerResponse
import com.zaltavio.app.ezzerecharge.model.response.DomainResponse
import com.zaltavio.app.ezzerecharge.model.response.FlexiRequestResponse
import com.zaltavio.app.ezzerecharge.model.response.GetResellerResponse
import com.zaltavio.app.ezzerecharge.model.response.HistoryResponse
import com.zaltavio.app.ezzerecharge.model.response.LoginResponse
import com.zaltavio.app.ezzerecharge.model.response.PaymentHistoryResponse
import com.zaltavio.app.ezzerecharge.model.response.ResellerListResponse
import com.zaltavio.app.ezzerecharge.model.response.ServiceResponse
import com.zaltavio.app.ezzerecharge.model.response.UsageResponse
import java.util.Date
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

interface ApiService {
    @GET("api/domains")
    fun getDomainList(): Call<DomainResponse>

    @POST("api/login")
    fun loginUser(@Body body: LoginBody): Call<LoginResponse>

    @POST("api/login/pin")
    fun verifyPin(@Body body: LoginBody): Call<LoginResponse>

    @POST("api/device-tokens")
    fun saveDeviceToken(@Body body: DeviceTokenBody): Call<DeviceTokenBody>

    @GET("api/device")
    fun getStatus(): Call<LoginResponse>

    /**
     * This lock call and the unlock call below both post the whole User object and read a
     * LoginResponse.
     */
    @POST("api/device/lock")
    fun lockAccount(@Body user: User): Call<LoginResponse>

    @POST("api/device/unlock")
    fun removeStatus(@Body user: User): Call<LoginResponse>

    /**
     * The reply is decoded as LoginBody, the same type that is sent.
     */
    @POST("api/otp")
    fun generateOTP(@Body body: LoginBody): Call<LoginBody>

    @GET("api/account")
    fun getAccountInfo(): Call<AccountInfo>

    @GET("api/account/balance")
    fun updateBalance(): Call<AccountBalance>

    /**
     * The service string fills the {service} path segment and is URL-encoded by Retrofit, while
     * the request object travels as the body.
     */
    @POST("api/requests/{service}")
    fun flexiRequest(@Body body: FlexiRequestBody, @Path("service") service: String): Call<FlexiRequestResponse>

    @GET("api/history")
    fun getHistory(): Call<HistoryResponse>

    @GET("api/history/pending")
    fun getPendingHistory(): Call<HistoryResponse>

    /**
     * A null parameter is left out of the URL. Unless a converter factory supplies a string
     * converter, each Date is sent as its toString text.
     */
    @GET("api/usage")
    fun usageRequest(@Query("from") from: Date?, @Query("to") to: Date?, @Query("report_type") reportType: String?): Call<UsageResponse>

    /**
     * Same date handling as usageRequest; a null user drops that filter from the query.
     */
    @GET("api/usage/total")
    fun totalUsageRequest(@Query("from") from: Date?, @Query("to") to: Date?, @Query("user") user: Int?): Call<UsageResponse>

    @GET("api/balance-report")
    fun getBalanceStatus(): Call<BalanceReportResponse>

    /**
     * level is a non-null Int, so it is sent on every call.
     */
    @GET("api/resellers")
    fun resellerList(@Query("level") level: Int): Call<ResellerListResponse>

    @GET("api/resellers/{id}")
    fun getReseller(@Path("id") id: Int): Call<GetResellerResponse>

    @GET("api/resellers/{id}/rates")
    fun getRatesList(@Path("id") id: Int): Call<GetResellerResponse>

    /**
     * level goes in the query next to the reseller body. The reply type, CreateResellerResponse,
     * is shared with updateReseller.
     */
    @POST("api/resellers")
    fun createReseller(@Query("level") level: Int, @Body reseller: Reseller): Call<CreateResellerResponse>

    @PUT("api/resellers/{id}")
    fun updateReseller(@Path("id") id: Int, @Body reseller: Reseller): Call<CreateResellerResponse>

    @GET("api/services/default")
    fun getDefaultCountryServices(): Call<ServiceResponse>

    /**
     * Returns a GetResellerResponse, the same type as the reseller and rates calls.
     */
    @POST("api/resellers/{id}/payments")
    fun createPayment(@Path("id") resellerId: Int, @Body payment: Payment): Call<GetResellerResponse>

    @PUT("api/resellers/{id}/rates")
    fun updateRates(@Path("id") resellerId: Int, @Body rates: EditRates): Call<GetResellerResponse>

    @GET("api/resellers/{id}/payments/sent")
    fun sendPaymentHistory(@Path("id") id: Int): Call<PaymentHistoryResponse>

    @GET("api/resellers/{id}/payments/received")
    fun receivedPaymentHistory(@Path("id") id: Int): Call<PaymentHistoryResponse>

    @FormUrlEncoded
    @POST("api/account/password")
    fun changePassword(
        @Field("currentPassword") currentPassword: String,
        @Field("newPassword") newPassword: String,
        @Field("confirmPassword") confirmPassword: String
    ): Call<ChangePasswordResponse>

    /**
     * The field names sent come from the annotations, not from the Kotlin parameter names current,
     * new and confirm.
     */
    @FormUrlEncoded
    @POST("api/account/pin")
    fun changePin(
        @Field("currentPin") current: String,
        @Field("newPin") new: String,
        @Field("confirmPin") confirm: String
    ): Call<ChangePasswordResponse>
}
