/*
 * Holds app-wide state: the installed version name, the result of a system config request, and
 * whether the server offers a newer Android build. The constructor reads versionName from the
 * package manager and builds the hasNew mapper that compares the server version against it. It
 * then publishes the name to appVersion and starts the version check at once. The mapper keeps
 * each server result's status and code but passes the AndroidVersion through only when it is
 * strictly newer. System config loads only when systemConfig() is called.
 */
package cn.talreren.shop.window.vm;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;
import androidx.arch.core.util.Function;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import cn.talreren.shop.lifecycle.OnlyOneSourceLiveData;
import cn.talreren.shop.lifecycle.OnlyOneSourceMapLiveData;
import cn.talreren.shop.logic.AppLogic;
import cn.talreren.shop.model.ConfigDTO;
import cn.talreren.shop.model.DataLoadResult;
import cn.talreren.shop.model.VersionInfo;
import cn.talreren.shop.rong.RongManager;

public class AppViewModel extends AndroidViewModel {

    private static final String NAME = "app_cache";

    private static final String OPEN_RP = "open_rp";
    private final SharedPreferences sp;
    private final AppLogic appLogic;

    private OnlyOneSourceLiveData<DataLoadResult<ConfigDTO>> systemConfigResult = new OnlyOneSourceLiveData<>();

    private MutableLiveData<String> appVersion = new MutableLiveData<>();
    private OnlyOneSourceMapLiveData<DataLoadResult<VersionInfo>, DataLoadResult<VersionInfo.AndroidVersion>> hasNew;
    private String versionName;

    public AppViewModel(@NonNull Application application) {
        super(application);
        sp = application.getSharedPreferences(NAME, Context.MODE_PRIVATE);
        appLogic = new AppLogic(application);
        // versionName must be set before hasNew is built, because the mapper reads it. It is null
        // if the package lookup fails, and then no update is ever reported.
        versionName = getVersion(application);
        hasNew = new OnlyOneSourceMapLiveData<>(
                new Function<DataLoadResult<VersionInfo>, DataLoadResult<VersionInfo.AndroidVersion>>() {
                    @Override
                    public DataLoadResult<VersionInfo.AndroidVersion> apply(DataLoadResult<VersionInfo> versionInfoDataLoadResult) {
                        if (versionInfoDataLoadResult.data != null) {
                            String newVersion = versionInfoDataLoadResult.data.getAndroidVersion().getVersion();
                            if (versionName != null) {
                                // The versions are compared part by part as numbers, so "1.10" is
                                // newer than "1.9.9". A part that is not a number makes parseInt
                                // throw.
                                if (compareVersion(newVersion, versionName) > 0) {
                                    // Newer version: pass the AndroidVersion through with the
                                    // original status and code, and replace the message with an
                                    // empty string.
                                    return new DataLoadResult<>(versionInfoDataLoadResult.status, versionInfoDataLoadResult.data.getAndroidVersion(), versionInfoDataLoadResult.code, "");
                                }
                            }
                        }
                        // Covers no data, an unknown installed version, and a version that is
                        // equal or older. Null data here means no update is offered, while status
                        // and code still tell whether the request itself failed.
                        return new DataLoadResult<>(versionInfoDataLoadResult.status, null, versionInfoDataLoadResult.code, "");
                    }
                });
        appVersion.setValue(versionName);
        checkVersion();
    }

    private void checkVersion() {
        hasNew.setSource(appLogic.getNewVersion());
    }

    /**
     * Compares two dotted versions part by part; a missing part counts as 0.
     */
    static int compareVersion(String a, String b) {
        // Returns the difference of the first unequal parts, so only its sign matters. "2.0.1"
        // against "2.0" reaches the third part and gives 1 - 0 = 1. "3" against "3.0.0" gives 0
        // because both missing parts count as 0.
        String[] aParts = a.split("\\.");
        String[] bParts = b.split("\\.");
        for (int i = 0; i < Math.max(aParts.length, bParts.length); i++) {
            int diff = (i < aParts.length ? Integer.parseInt(aParts[i]) : 0) - (i < bParts.length ? Integer.parseInt(bParts[i]) : 0);
            if (diff != 0) {
                return diff;
            }
        }
        return 0;
    }


    /**
     * Returns null instead of throwing when the app's own package cannot be found.
     */
    private String getVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    public void registerRp() {
        sp.getString(OPEN_RP, "");
        RongManager.getInstance().registerRedPacketModule();
    }

    /**
     * Data is the newer AndroidVersion when one exists, otherwise null.
     */
    public LiveData<DataLoadResult<VersionInfo.AndroidVersion>> getHasNewVersion() {
        return hasNew;
    }

    /**
     * systemConfigResult gets a source only here, so it carries no result before the first call.
     */
    public void systemConfig() {
        systemConfigResult.setSource(appLogic.systemConfig());
    }

    public LiveData<String> getAppVersion() {
        return appVersion;
    }

    public LiveData<DataLoadResult<ConfigDTO>> getSystemConfigResult() {
        return systemConfigResult;
    }
}
