package cn.talreren.shop.net.service;

import androidx.lifecycle.LiveData;

import java.util.Map;

import cn.talreren.shop.model.ConfigDTO;
import cn.talreren.shop.model.VersionInfo;
import cn.talreren.shop.net.Res;
import retrofit2.http.GET;

/**
 * App-level calls: the newest version, the system config and the image upload token.
 */
public interface AppService {
    //最新版本（不带外层 code/msg/result 的对象）
    @GET("app/version")
    LiveData<VersionInfo> getNewVersion();

    //系统配置：客服地址、提现配置（单位：分）
    @GET("app/system_config")
    LiveData<Res<ConfigDTO>> systemConfig();

    //七牛上传凭证: token, domain (上传后图片地址的前缀)
    @GET("file/upload_token")
    LiveData<Res<Map<String, String>>> getUploadToken();
}
