/*
 * Fetches app-level data from the server: the newest version info and the system configuration.
 * Each method wraps an AppService call in a NetworkOnlyDataLoadResultUtil and returns its
 * LiveData, so observers receive DataLoadResult values.
 */
package cn.talreren.shop.logic;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;

import cn.talreren.shop.model.ConfigDTO;
import cn.talreren.shop.model.DataLoadResult;
import cn.talreren.shop.model.VersionInfo;
import cn.talreren.shop.net.HttpClientManager;
import cn.talreren.shop.net.NetworkOnlyDataLoadResultUtil;
import cn.talreren.shop.net.Res;
import cn.talreren.shop.net.service.AppService;

public class AppLogic {

    private Context context;
    private AppService appNetService;

    public AppLogic(Context context) {
        // Builds the service from the shared HttpClientManager client, and then keeps only the
        // application context rather than the context passed in.
        appNetService = HttpClientManager.getInstance(context).getClient().createService(AppService.class);
        this.context = context.getApplicationContext();
    }

    public LiveData<DataLoadResult<VersionInfo>> getNewVersion() {
        return new NetworkOnlyDataLoadResultUtil<VersionInfo, VersionInfo>() {
            @NonNull
            @Override
            protected LiveData<VersionInfo> createCall() {
                return appNetService.getNewVersion();
            }

            @Override
            protected VersionInfo transformRequestType(VersionInfo obj) {
                return obj;
            }
        }.asLiveData();
    }

    /**
     * 获取系统配置
     */
    public LiveData<DataLoadResult<ConfigDTO>> systemConfig() {
        // The request type is Res<ConfigDTO> while the result is ConfigDTO; transformRequestType
        // is not overridden here, so that conversion is left to NetworkOnlyDataLoadResultUtil.
        return new NetworkOnlyDataLoadResultUtil<ConfigDTO, Res<ConfigDTO>>() {
            @NonNull
            @Override
            protected LiveData<Res<ConfigDTO>> createCall() {
                return appNetService.systemConfig();
            }
        }.asLiveData();
    }
}
