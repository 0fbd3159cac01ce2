package com.zalbeza.nationtv.live.data;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.Url;

/**
 * Form-encoded POST to the stream link URL that API.getLiveChannel gives (ntv_chlink.php with the
 * chosen quality). The second argument is sent as form field "key".
 */
public interface HttpService {
    @FormUrlEncoded
    @POST
    Call<StreamDao> getStream(@Url String url, @Field("key") String key);
}
