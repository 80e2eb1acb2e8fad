/*
 * Retrofit service interface for the app's backend. Each method maps to one POST path, and
 * Retrofit turns the call into an rx Observable that sends the request when subscribed and emits
 * the response body converted to the declared bean type. All endpoints except uploadHead are
 * form-url-encoded, sending each entry of the given map as a form field whose keys the caller
 * chooses. DevicePositionActivity uses it through RetrofitHelper.getUserApi(), subscribing on an
 * IO scheduler and observing on the main thread.
 */
package com.bradavan.shengmasi.model.net;

import com.bradavan.dtcloud.result.BaseResult;
import com.bradavan.shengmasi.model.bean.BaseBean;
import com.bradavan.shengmasi.model.bean.BinderUserBean;
import com.bradavan.shengmasi.model.bean.CheckUpdateBean;
import com.bradavan.shengmasi.model.bean.DeviceAddressBean;
import com.bradavan.shengmasi.model.bean.NewsBean;
import com.bradavan.shengmasi.model.bean.RegisterBean;
import com.bradavan.shengmasi.model.bean.TimerSetBean;
import com.bradavan.shengmasi.model.bean.UserBean;
import com.bradavan.shengmasi.model.bean.UserInfoBean;
import com.bradavan.shengmasi.model.bean.WeatherBean;

import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;

import rx.Observable;

public interface UserApis {
    //服务器地址
    String HOST = "";

    /**
     * Map keys become the form field names exactly as given; the signature does not fix which keys
     * an endpoint expects, so callers must send the ones the server reads.
     */
    @FormUrlEncoded
    @POST("new/user/send_vcode")
    Observable<BaseBean> sendCode(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("new/user/login")
    Observable<UserBean> userLogin(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("new/user/register")
    Observable<RegisterBean> register(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("new/user/reset_pwd")
    Observable<BaseBean> forgetPasword(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("new/user/get_user_info")
    Observable<UserInfoBean> getUserInfo(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("new/user/set_user_info")
    Observable<BaseBean> setUserInfo(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("device/share")
    Observable<BaseBean> shareDevice(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("new/user/change_pwd")
    Observable<BaseBean> changePwd(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("new/feedback/user_feedback")
    Observable<BaseBean> feedBack(@FieldMap Map<String, String> params);

    /**
     * Posts to the same path as setUserInfo, but as multipart: each PartMap entry becomes a named
     * part holding its RequestBody. The file travels as a separate pre-built MultipartBody.Part,
     * so it can carry its own file name and content type.
     */
    @Multipart()
    @POST("new/user/set_user_info")
    Observable<BaseBean> uploadHead(@PartMap Map<String, RequestBody> params, @Part MultipartBody.Part file);

    @FormUrlEncoded
    @POST("device/bind_device_address")
    Observable<BaseBean> saveDeviceAddress(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("device/get_device_address")
    Observable<DeviceAddressBean> getDeviceAddress(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("new/timer/save")
    Observable<TimerSetBean> saveDeviceTimer(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("weather/get_pm2_5")
    Observable<WeatherBean> getWeatherInfo(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("new/system/check_update")
    Observable<CheckUpdateBean> checkedUpdate(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("new/message/get_list2")
    Observable<NewsBean> getNews(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("device/get_device_bind_user")
    Observable<BinderUserBean> getBindDeviceUser(@FieldMap Map<String, String> params);

    /**
     * Unlike the other endpoints, the response is parsed into BaseResult from the dtcloud library
     * rather than the app's BaseBean.
     */
    @FormUrlEncoded
    @POST("jpush/upload_device_token")
    Observable<BaseResult> jPushToken(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("device/del_device_bind_user")
    Observable<BaseBean> deleteBinderUser(@FieldMap Map<String, String> params);
}
