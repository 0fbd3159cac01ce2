package com.zalbeza.nationtv.live.data;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * Form-encoded POST to ntv_chlink.php, relative to the Retrofit base URL. The argument is sent as
 * form field "key".
 */
public interface HttpService {
    @FormUrlEncoded
    @POST("ntv_chlink.php")
    Call<StreamDao> getStream(@Field("key") String key);
}
