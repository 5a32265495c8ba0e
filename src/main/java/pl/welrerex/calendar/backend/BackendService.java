/*
 * Declares the backend HTTP calls as a Retrofit interface whose implementation comes from
 * Backend.instance. Each method returns a Call that the caller must execute or enqueue. Account,
 * registration and payment calls post form-encoded fields. The sync pair sends SyncDataDto as a
 * Gson JSON body and passes version, plus userId and token for the download, as headers.
 */
package pl.welrerex.calendar.backend;

import pl.welrerex.calendar.backend.dto.PaymentDto;
import pl.welrerex.calendar.backend.dto.UserDto;
import pl.welrerex.calendar.backend.sync.dto.ResponseDto;
import pl.welrerex.calendar.backend.sync.dto.SyncDataDto;
import pl.welrerex.calendar.utils.Date;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;

public interface BackendService {
    /**
     * Paths that begin with a slash resolve from the host root, replacing any path part of the
     * base URL.
     */
    @FormUrlEncoded
    @POST("/api/user/account")
    Call<UserDto> getAccountData(@Field("email") String email, @Field("token") String token, @Field("deviceId") String deviceId);

    @POST("/api/sync/all")
    Call<ResponseDto> sendAllData(@Body SyncDataDto syncData, @Header("version") Integer version);

    @GET("/api/sync/all")
    Call<SyncDataDto> getAllData(@Header("userId") Long userId, @Header("token") String token, @Header("version") Integer version);

    /**
     * Non-string fields such as isPremium and endDate are sent as their string form.
     */
    @FormUrlEncoded
    @POST("/api/user/registerWithGoogle")
    Call<UserDto> registerWithGoogle(@Field("email") String email,
                                     @Field("googleToken") String googleToken,
                                     @Field("isPremium") boolean isPremium,
                                     @Field("endDate") Date endDate,
                                     @Field("deviceId") String deviceId,
                                     @Field("deviceName") String deviceName);

    @FormUrlEncoded
    @POST("/api/payment/generateSessionId")
    Call<PaymentDto> generateSessionId(@Field("userId") long userId);
}
