package cn.talreren.shop.net.service;

import androidx.lifecycle.LiveData;

import java.util.List;

import cn.talreren.shop.db.entity.UserInfo;
import cn.talreren.shop.model.GetPokeResult;
import cn.talreren.shop.model.LoginResult;
import cn.talreren.shop.model.MessageFavDTO;
import cn.talreren.shop.net.Res;
import cn.talreren.shop.window.model.ComplainTypeInfo;
import cn.talreren.shop.window.model.UserInfoDto;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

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

    //当前用户的账户信息（昵称、头像、vip、余额、邀请码、实名信息）
    @GET("user/info")
    LiveData<Res<UserInfoDto>> getCurrentUserInfo();

    //用户信息（相对当前用户：备注、好友状态）
    @GET("friendship/user_info")
    LiveData<Res<UserInfo>> getUserInfo(@Query("userId") String userId);

    //修改昵称: nickname
    @POST("user/set_nickname")
    LiveData<Res<Void>> setNickName(@Body RequestBody body);

    //设置账号（只能设置一次，已被占用返回 1000）: stAccount
    @POST("user/set_st_account")
    LiveData<Res<Void>> setStAccount(@Body RequestBody body);

    //修改性别: gender (male/female)
    @POST("user/set_gender")
    LiveData<Res<Void>> setGender(@Body RequestBody body);

    //修改头像: portraitUri
    @POST("user/set_portrait")
    LiveData<Res<Void>> setPortrait(@Body RequestBody body);

    //修改登录密码: oldPassword, newPassword
    @POST("user/change_password")
    LiveData<Res<Void>> changePassword(@Body RequestBody body);

    //实名认证: realName, certNo, authMobile；返回 1 为认证成功
    @POST("user/reality")
    LiveData<Res<Integer>> reality(@Body RequestBody body);

    //设置邀请人的邀请码: inviteCode
    @POST("user/set_inviter")
    LiveData<Res<Void>> setInviter(@Body RequestBody body);

    //收藏列表
    @GET("user/fav_list")
    LiveData<Res<List<MessageFavDTO>>> getMessageFav();

    //添加收藏: type (1 文字, 2 图片地址), content
    @POST("user/fav_add")
    LiveData<Res<Void>> saveMessageFav(@Body RequestBody body);

    //删除收藏: id
    @POST("user/fav_del")
    LiveData<Res<Void>> delMessageFav(@Body RequestBody body);

    //投诉类型
    @GET("user/complain_types")
    LiveData<Res<List<ComplainTypeInfo>>> getComplainTypes();

    //投诉: type, pictures, content, customer (被投诉的用户), remark
    @POST("user/complain")
    LiveData<Res<Void>> complain(@Body RequestBody body);

    //是否接收戳一下消息
    @GET("user/get_poke_status")
    LiveData<Res<GetPokeResult>> getReceivePokeMessageStatus();

    //设置是否接收戳一下消息: receivePokeMessage
    @POST("user/set_poke_status")
    LiveData<Res<Void>> setReceivePokeMessageStatus(@Body RequestBody body);

    //绑卡申请，发送短信验证码: bankCardNo, mobile
    @POST("hnapay/bindCardApply")
    LiveData<Res<String>> bindCardApply(@Body RequestBody body);
}
