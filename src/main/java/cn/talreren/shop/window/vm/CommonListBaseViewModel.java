/*
 * Base for view models that build a list of contact rows from friends and groups. Subclasses
 * implement loadData to feed conversationLiveData, a MediatorLiveData they can add sources to.
 * They may override createFriendModel and createGroupModel, which by default use the
 * ContactsRecyclerViewInfo converters. Outside callers get only the read-only LiveData view.
 */
package cn.talreren.shop.window.vm;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;

import cn.talreren.shop.db.entity.FriendShipInfo;
import cn.talreren.shop.db.entity.GroupEntity;
import cn.talreren.shop.window.model.ContactsRecyclerViewInfo;

import java.util.List;

public abstract class CommonListBaseViewModel extends AndroidViewModel {

    private static final String TAG = "CommonListBaseViewModel";

    protected MediatorLiveData<List<ContactsRecyclerViewInfo>> conversationLiveData = new MediatorLiveData<>();

    public CommonListBaseViewModel(@NonNull Application application) {
        super(application);
    }

    public abstract void loadData();

    protected ContactsRecyclerViewInfo createFriendModel(FriendShipInfo friendShip) {
        return ContactsRecyclerViewInfo.friendShipToModel(friendShip);
    }

    protected ContactsRecyclerViewInfo createGroupModel(GroupEntity group) {
        return ContactsRecyclerViewInfo.groupEntityToModel(group);
    }

    public LiveData<List<ContactsRecyclerViewInfo>> getConversationLiveData() {
        return conversationLiveData;
    }

}
