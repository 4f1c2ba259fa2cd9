package cn.talreren.shop.net.service;

import androidx.lifecycle.LiveData;

import cn.talreren.shop.model.LoginResult;
import cn.talreren.shop.net.Res;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;

/**
 * The user's account calls. The server knows the user by the session cookie that sign-in sets.
 */
public interface UserService {
    //发送短信验证码: phone
    @POST("user/send_code")
    LiveData<Res<String>> sendCode(@Body RequestBody body);

    //验证码登录，新用户自动注册: phone, code, inviteCode
    @POST("user/register_and_login")
    LiveData<Res<LoginResult>> registerAndLogin(@Body RequestBody body);

    //密码登录: phone, password
    @POST("user/login")
    LiveData<Res<LoginResult>> login(@Body RequestBody body);

    //获取 IM token
    @GET("user/get_token")
    Call<Res<LoginResult>> getToken();
}
