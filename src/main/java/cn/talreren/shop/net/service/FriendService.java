/*
 * Each method returns LiveData of a Res, so LiveDataCallAdapterFactory starts the call as soon as
 * the method is invoked and always posts one Res. HTTP and network failures arrive as a Res with a
 * non-200 code and no result. GET calls pass ids as query parameters, POST calls take a JSON
 * RequestBody, and a Void result carries nothing on success.
 */
package cn.talreren.shop.net.service;

import androidx.lifecycle.LiveData;

import java.util.List;

import cn.talreren.shop.db.entity.FriendDescription;
import cn.talreren.shop.db.entity.FriendShipInfo;
import cn.talreren.shop.db.entity.UserInfo;
import cn.talreren.shop.model.UserSimpleInfo;
import cn.talreren.shop.net.Res;
import okhttp3.RequestBody;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Friends, friend requests, remarks and the black list. The server knows the user by the session
 * cookie; friend statuses are those of FriendStatus, from the user's side.
 */
public interface FriendService {
    //好友列表，含好友请求
    @GET("friendship/all")
    LiveData<Res<List<FriendShipInfo>>> getAllFriendList();

    /**
     * The id goes out as the friendId query parameter, and the FriendShipInfo is present only when
     * isSuccess holds.
     */
    @GET("friendship/info")
    LiveData<Res<FriendShipInfo>> getFriendInfo(@Query("friendId") String friendId);

    //用户信息，friendStatus、alias 为当前用户一方
    @GET("friendship/user_info")
    LiveData<Res<UserInfo>> getUserInfo(@Query("userId") String userId);

    //按手机号或讯享号查找用户
    @GET("friendship/search")
    LiveData<Res<UserInfo>> searchUser(@Query("keyword") String keyword);

    //friendId, message
    @POST("friendship/invite")
    LiveData<Res<Void>> inviteFriend(@Body RequestBody body);

    //friendId
    @POST("friendship/agree")
    LiveData<Res<Void>> agreeFriend(@Body RequestBody body);

    //friendId
    @POST("friendship/ignore")
    LiveData<Res<Void>> ignoreFriend(@Body RequestBody body);

    //friendId
    @POST("friendship/delete")
    LiveData<Res<Void>> deleteFriend(@Body RequestBody body);

    /**
     * Returns the same type that setFriendDescription sends back.
     */
    @GET("friendship/description")
    LiveData<Res<FriendDescription>> getFriendDescription(@Query("friendId") String friendId);

    //friendId, displayName, phone, description
    @POST("friendship/set_description")
    LiveData<Res<FriendDescription>> setFriendDescription(@Body RequestBody body);

    //friendId
    @POST("friendship/blacklist/add")
    LiveData<Res<Void>> addToBlackList(@Body RequestBody body);

    //friendId
    @POST("friendship/blacklist/remove")
    LiveData<Res<Void>> removeFromBlackList(@Body RequestBody body);

    /**
     * Fetches the whole list in one call, with no paging parameters.
     */
    @GET("friendship/blacklist")
    LiveData<Res<List<UserSimpleInfo>>> getBlackList();

    /**
     * The Boolean is boxed and absent on failure, so read it only after isSuccess holds.
     */
    @GET("friendship/blacklist/check")
    LiveData<Res<Boolean>> isInBlackList(@Query("friendId") String friendId);
}
