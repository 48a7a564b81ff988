package com.norrevik.controllerorder.network;

import com.norrevik.controllerorder.model.SaleRecord;
import com.norrevik.controllerorder.model2.FoodbookOrderResponse;
import com.norrevik.controllerorder.model2.SourceResponse;
import com.norrevik.controllerorder.model2.StringListResponse;
import com.norrevik.controllerorder.model2.StringResponse;

import okhttp3.MultipartBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

/**
 * Calls to the order server (partners, orders), the upload server and the log server. Paths are
 * relative to the base URL RetrofitClient reads from the settings.
 */
public interface ApiService {

    /**
     * The order sources (partners) the order server knows.
     */
    @GET("partners")
    Call<SourceResponse> getPartners(@Header("access_token") String token);

    /**
     * Table and customer details of the orders whose codes are listed in ids, comma separated.
     */
    @GET("orders")
    Call<FoodbookOrderResponse> getOrderByIds(@Header("access_token") String token, @Query("pos_parent") String posParent, @Query("ids") String ids);

    /**
     * Sets the status (e.g. WAIT_PICKUP, COMPLETED) of the online order with this code.
     */
    @FormUrlEncoded
    @POST("orders/confirm")
    Call<StringResponse> confirmOnlineOrder(@Header("access_token") String token, @Field("foodbook_code") String code, @Field("status") String status);

    /**
     * Sends the queue positions: a JSON array of ProcessInfo.
     */
    @FormUrlEncoded
    @POST("orders/index")
    Call<StringResponse> updateOrderIndex(@Header("access_token") String token, @Field("process_info") String processInfo);

    /**
     * Uploads an image as the multipart field "file"; the reply lists the stored file's path.
     */
    @Multipart
    @POST("upload")
    Call<StringListResponse> uploadImage(@Part MultipartBody.Part file);

    /**
     * Sends one sale record to the log server as a JSON body.
     */
    @POST("keylog")
    Call<StringResponse> sendKeyLog(@Body SaleRecord saleRecord);
}
