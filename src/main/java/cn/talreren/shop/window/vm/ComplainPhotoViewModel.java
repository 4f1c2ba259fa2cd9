/*
 * Drives complaint submission through UserLogic: uploading an image, fetching the complaint types
 * and sending the complaint. Each step's result is set as the source of its own LiveData.
 */
package cn.talreren.shop.window.vm;

import android.app.Application;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import cn.talreren.shop.lifecycle.OnlyOneSourceLiveData;
import cn.talreren.shop.logic.UserLogic;
import cn.talreren.shop.model.DataLoadResult;
import cn.talreren.shop.window.model.ComplainTypeInfo;

import java.util.List;

public class ComplainPhotoViewModel extends AndroidViewModel {

    private UserLogic userLogic;

    private OnlyOneSourceLiveData<DataLoadResult<String>> imgUploadResult = new OnlyOneSourceLiveData<>();
    private OnlyOneSourceLiveData<DataLoadResult<List<ComplainTypeInfo>>> complainTypesResult = new OnlyOneSourceLiveData<>();
    private OnlyOneSourceLiveData<DataLoadResult<Void>> complainResult = new OnlyOneSourceLiveData<>();

    public ComplainPhotoViewModel(@NonNull Application application) {
        super(application);
        userLogic = new UserLogic(application);
    }

    /**
     * Calls the generic imgUpload with uri, and the result arrives on imgUploadResult.
     */
    public void uploadHeader(Uri uri) {
        imgUploadResult.setSource(userLogic.imgUpload(uri));
    }

    public void requireComplainTypes() {
        complainTypesResult.setSource(userLogic.requireComplainTypes());
    }

    /**
     * All five arguments go to UserLogic.complain unchanged, and the outcome arrives on
     * complainResult.
     */
    public void complain(Integer messageType, List<String> pictures, String content, String customer, String remark) {
        complainResult.setSource(userLogic.complain(messageType, pictures, content, customer, remark));
    }

    public LiveData<DataLoadResult<String>> getImgUploadResult() {
        return imgUploadResult;
    }

    public LiveData<DataLoadResult<List<ComplainTypeInfo>>> getComplainTypesResult() {
        return complainTypesResult;
    }

    public OnlyOneSourceLiveData<DataLoadResult<Void>> getComplainResult() {
        return complainResult;
    }

    /**
     * Replaces the object itself, so observers attached to the old one get no results from later
     * complain calls. Observe the new object after calling this.
     */
    public void setComplainResult(OnlyOneSourceLiveData<DataLoadResult<Void>> complainResult) {
        this.complainResult = complainResult;
    }
}
