/*
 * Turns scanned text into an action. parseDeepLink pulls a deep link with the app's scheme out of
 * the text, whether bare or after key=. handleUri then matches its authority and path. A user code
 * answers at once on the returned stream. A group code starts a chain in openGroup: load the
 * group, then check whether the signed-in user is a member. The chain's answer goes to either the
 * group-chat or the join-group stream, and the returned stream reports only failure.
 */
package cn.talreren.shop.window.vm;

import android.app.Application;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;

import cn.talreren.shop.R;
import cn.talreren.shop.db.entity.GroupEntity;
import cn.talreren.shop.logic.GroupLogic;
import cn.talreren.shop.model.DataLoadResult;
import cn.talreren.shop.model.DataLoadResultStatus;
import cn.talreren.shop.model.GroupMember;
import cn.talreren.shop.model.ScanGroupChatInfo;
import cn.talreren.shop.rong.RongManager;

/**
 * 解析扫到的二维码（QrCodeManager 生成的内容）：用户二维码给出用户 id；群二维码在已是群成员时去群聊，否则去申请入群
 */
public class ScanViewModel extends AndroidViewModel {
    /**
     * Only URIs with exactly this scheme, compared case-sensitively, count as codes of the app.
     */
    private static final String SCHEME = "talreren";
    private static final String KEY = "key=";

    private final GroupLogic groupLogic;
    private final MediatorLiveData<ScanGroupChatInfo> toGroupChatResult = new MediatorLiveData<>();
    private final MediatorLiveData<ScanGroupChatInfo> toJoinGroupResult = new MediatorLiveData<>();

    public ScanViewModel(@NonNull Application application) {
        super(application);
        groupLogic = new GroupLogic(application);
    }

    /**
     * SUCCESS carries the user id of a user's code. A group's code answers through
     * getToGroupChatResult() or getToJoinGroupResult() and stays LOADING here, unless the group
     * can't be loaded (ERROR). Text that is no code of the app is an ERROR.
     */
    public LiveData<DataLoadResult<String>> handleUri(String text) {
        // A fresh LiveData per scan, so the answer to one scan never reaches the observer of
        // another.
        MutableLiveData<DataLoadResult<String>> result = new MutableLiveData<>(DataLoadResult.loading(null));
        Uri deepLink = parseDeepLink(text);
        String host = deepLink == null ? null : deepLink.getAuthority();
        String path = deepLink == null ? null : deepLink.getPath();
        // Example: authority user, path /info and query u=abc give SUCCESS with abc. Authority
        // group, path /join and a non-empty g go to openGroup. Anything else, including a missing
        // or empty parameter, gives the not-recognized ERROR with code 0.
        if ("user".equals(host) && "/info".equals(path) && !TextUtils.isEmpty(deepLink.getQueryParameter("u"))) {
            result.setValue(DataLoadResult.success(deepLink.getQueryParameter("u")));
        } else if ("group".equals(host) && "/join".equals(path) && !TextUtils.isEmpty(deepLink.getQueryParameter("g"))) {
            openGroup(deepLink.getQueryParameter("g"), result);
        } else {
            result.setValue(DataLoadResult.error(0, null, getApplication().getString(R.string.scan_qr_code_can_not_recognized)));
        }
        return result;
    }

    /**
     * The deep link, bare or as the "key" of the download page's link (the rest of the text after
     * "key=", since the code's text is not encoded).
     */
    static Uri parseDeepLink(String text) {
        if (text == null) {
            return null;
        }
        // The first key= found is used; everything after it, its own query included, is parsed as
        // one URI. Trimming applies only to bare text.
        int key = text.indexOf(KEY);
        Uri uri = Uri.parse(key >= 0 ? text.substring(key + KEY.length()) : text.trim());
        return SCHEME.equals(uri.getScheme()) ? uri : null;
    }

    private void openGroup(String groupId, MutableLiveData<DataLoadResult<String>> result) {
        LiveData<DataLoadResult<GroupEntity>> groupInfo = groupLogic.getGroupInfo(groupId);
        // Chained on toJoinGroupResult, so both loads run only while something observes
        // getToJoinGroupResult(); a MediatorLiveData watches its sources only while it has active
        // observers.
        toJoinGroupResult.addSource(groupInfo, groupResult -> {
            if (groupResult.status == DataLoadResultStatus.LOADING) {
                return;
            }
            toJoinGroupResult.removeSource(groupInfo);
            // A SUCCESS without data is treated like an ERROR and keeps that result's code and
            // msg.
            if (groupResult.status == DataLoadResultStatus.ERROR || groupResult.data == null) {
                result.setValue(DataLoadResult.error(groupResult.code, null, groupResult.msg));
                return;
            }
            ScanGroupChatInfo info = new ScanGroupChatInfo(groupId, groupResult.data.getName());
            String me = RongManager.getInstance().getCurrentUserId();
            // Membership is checked for the user currently signed in to the IM.
            LiveData<DataLoadResult<GroupMember>> member = groupLogic.getGroupMember(groupId, me);
            toJoinGroupResult.addSource(member, memberResult -> {
                if (memberResult.status != DataLoadResultStatus.LOADING) {
                    toJoinGroupResult.removeSource(member);
                    // Any failed or empty membership lookup is read as not a member, so the user
                    // is sent to join.
                    if (memberResult.status == DataLoadResultStatus.SUCCESS && memberResult.data != null) {
                        toGroupChatResult.setValue(info);
                    } else {
                        toJoinGroupResult.setValue(info);
                    }
                }
            });
        });
    }

    public LiveData<ScanGroupChatInfo> getToGroupChatResult() {
        return toGroupChatResult;
    }

    public LiveData<ScanGroupChatInfo> getToJoinGroupResult() {
        return toJoinGroupResult;
    }
}
