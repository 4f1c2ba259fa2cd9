/*
 * Collects a complaint about a conversation and sends it through ComplainPhotoViewModel. On start
 * it loads the complaint types into a list view sized to show every row. Each picked photo is
 * uploaded, and the returned URL joins the photo grid. Saving checks that a type is chosen and
 * asks for confirmation. It then sends the type id, the uploaded URLs, the typed text, the target
 * id and the conversation type name; success shows a toast and closes the screen. On API level M
 * and later, picking a photo may first ask for storage permission, and picking resumes from the
 * permission callback.
 */
package cn.talreren.shop.window.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;

import cn.talreren.shop.R;
import cn.talreren.shop.model.DataLoadResult;
import cn.talreren.shop.model.DataLoadResultStatus;
import cn.talreren.shop.util.MLog;
import cn.talreren.shop.util.MyUtils;
import cn.talreren.shop.util.PhotoUtils;
import cn.talreren.shop.util.ToastUtils;
import cn.talreren.shop.window.adapter.ComplainTypeAdapter;
import cn.talreren.shop.window.adapter.ComplaintPhotoAdapter;
import cn.talreren.shop.window.dialog.ConfirmDialog;
import cn.talreren.shop.window.model.ComplainTypeInfo;
import cn.talreren.shop.window.model.ComplaintPhotoAdapterModel;
import cn.talreren.shop.window.vm.ComplainPhotoViewModel;

import com.google.android.flexbox.AlignItems;
import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayoutManager;

import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.List;

/**
 * 投诉
 */
public class ComplaintActivity extends BaseActivity implements View.OnClickListener, ComplaintPhotoAdapter.OnItemClickListener {

    private static final String TAG = ComplaintActivity.class.getSimpleName();
    private ImageView leftBackIv;
    private TextView saveTv;
    private ListView complainTypeLv;
    private RecyclerView listRv;
    private EditText editContent;
    // View model
    private ComplainPhotoViewModel complainPhotoViewModel;
    // Complain type adapter
    private ComplainTypeAdapter complainTypeAdapter;
    // Photo picker utils
    private PhotoUtils photoUtils;
    // Complaint photo adapter
    private ComplaintPhotoAdapter complaintPhotoAdapter;
    // Flex box layout manager
    private FlexboxLayoutManager mLayoutManager;
    // Request code used when asking for permissions
    public static final int ASK_PERMISSIONS = 100;

    /**
     * Read from the "conversation_type" and "target_id" extras and sent with the complaint;
     * complain() calls getName() on the type.
     */
    private Conversation.ConversationType conversationType;
    private String targetId;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_complaint);
        // Get intent
        Intent intent = getIntent();
        // Without an intent, setup stops here, so no views are bound and nothing is requested.
        if (intent == null) {
            MLog.e(TAG, "intent is null, finish " + TAG);
            return;
        }
        conversationType = (Conversation.ConversationType) intent.getSerializableExtra("conversation_type");
        targetId = intent.getStringExtra("target_id");
        initView();
        initViewModel();
    }

    private void initView() {
        // Find view
        leftBackIv = findViewById(R.id.left_back_iv);
        saveTv = findViewById(R.id.save_tv);
        complainTypeLv = findViewById(R.id.complain_type_lv);
        listRv = findViewById(R.id.list_rv);
        editContent = findViewById(R.id.edit_content);
        complainTypeAdapter = new ComplainTypeAdapter();
        complainTypeLv.setAdapter(complainTypeAdapter);
        // The save button starts enabled; save() disables it while its checks and dialog run.
        setSaveEnable(true);
        // Set listener
        leftBackIv.setOnClickListener(this);
        saveTv.setOnClickListener(this);
        // Set flex box layout manager
        mLayoutManager = new FlexboxLayoutManager(this);
        mLayoutManager.setFlexDirection(FlexDirection.ROW);
        mLayoutManager.setFlexWrap(FlexWrap.WRAP);
        mLayoutManager.setAlignItems(AlignItems.STRETCH);
        listRv.setLayoutManager(mLayoutManager);
        // Init complaint photo adapter and set listener to listen item click events
        complaintPhotoAdapter = new ComplaintPhotoAdapter();
        complaintPhotoAdapter.setOnItemClickListener(this);
        listRv.setAdapter(complaintPhotoAdapter);
        // Init photo utils
        photoUtils = new PhotoUtils(new PhotoUtils.OnPhotoResultListener() {
            @Override
            public void onPhotoResult(Uri uri) {
                showLoadingDialog("");
                complainPhotoViewModel.uploadHeader(uri);
            }

            @Override
            public void onPhotoCancel() {}
        }, 6002);
    }

    private void initViewModel() {
        complainPhotoViewModel = ViewModelProviders.of(this).get(ComplainPhotoViewModel.class);
        // Observe uploading photo result
        complainPhotoViewModel.getImgUploadResult().observe(this, new Observer<DataLoadResult<String>>() {
            @Override
            public void onChanged(DataLoadResult<String> result) {
                // LOADING is not handled here, because the loading dialog is already shown when
                // the photo comes back from the picker.
                if (result.status == DataLoadResultStatus.SUCCESS) {
                    dismissLoadingDialog();
                    String url = result.data;
                    complaintPhotoAdapter.addBack(new ComplaintPhotoAdapterModel(url));
                } else if (result.status == DataLoadResultStatus.ERROR) {
                    dismissLoadingDialog();
                    String msg = result.msg;
                    ToastUtils.showToastCenter(MyUtils.isEmpty(msg) ? "上传失败" : msg, Toast.LENGTH_SHORT);
                }
            }
        });
        // Observe getting complainTypes
        complainPhotoViewModel.getComplainTypesResult().observe(this, new Observer<DataLoadResult<List<ComplainTypeInfo>>>() {
            @Override
            public void onChanged(DataLoadResult<List<ComplainTypeInfo>> listDataLoadResult) {
                // A null result or null data leaves the list as it is; otherwise the types go to
                // updateData and the list height is recomputed to fit them.
                if (listDataLoadResult == null) {
                    return;
                }
                if (listDataLoadResult.data == null) {
                    return;
                }
                complainTypeAdapter.updateData(listDataLoadResult.data);
                setListViewHeight(complainTypeLv);
            }
        });
        // Observe complain result complain after user clicked the save button
        complainPhotoViewModel.getComplainResult().observe(this, new Observer<DataLoadResult<Void>>() {
            @Override
            public void onChanged(DataLoadResult<Void> resource) {
                // Only success and error are handled here; the loading dialog is shown by
                // complain().
                if (resource.status == DataLoadResultStatus.SUCCESS) {
                    dismissLoadingDialog();
                    ToastUtils.showToastCenter("已投诉", Toast.LENGTH_SHORT);
                    finish();
                } else if (resource.status == DataLoadResultStatus.ERROR) {
                    dismissLoadingDialog();
                    String msg = resource.msg;
                    ToastUtils.showToastCenter(MyUtils.isEmpty(msg) ? "投诉失败" : msg, Toast.LENGTH_SHORT);
                }
            }
        });
        // Request complain types
        complainPhotoViewModel.requireComplainTypes();
        // Hands the photo adapter an empty list, so the grid starts without uploaded photos.
        ArrayList<ComplaintPhotoAdapterModel> photos = new ArrayList<>();
        complaintPhotoAdapter.addBack(photos);
    }

    private void setSaveEnable(boolean enable) {
        if (enable) {
            saveTv.setClickable(true);
            saveTv.setTextColor(getResources().getColor(R.color.save_button_color));
        } else {
            saveTv.setClickable(false);
            saveTv.setTextColor(getResources().getColor(R.color.gray));
        }
    }

    /**
     * Gives the list view a fixed height equal to all its rows plus the dividers between them, so
     * every complaint type shows at once. measure(0, 0) passes an unspecified spec, so each row
     * reports its natural height. For example, three rows of 100 px with 2 px dividers give 300 +
     * 2 × 2 = 304 px.
     */
    public void setListViewHeight(ListView listView) {
        // 获取ListView对应的Adapter
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }
        int totalHeight = 0;
        for (int i = 0, len = listAdapter.getCount(); i < len; i++) {// listAdapter.getCount()返回数据项的数目
            View listItem = listAdapter.getView(i, null, listView);
            listItem.measure(0, 0); // 计算子项View 的宽高
            totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        listView.setLayoutParams(params);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_back_iv: {        // 返回
                finish();
            } break;
            case R.id.save_tv: {          // 保存
                save();
            } break;
        }
    }

    private void save() {
        // The save button stays unclickable and grey while the check and the confirm dialog run.
        // Each exit path turns it back on: a missing type, yes or no.
        setSaveEnable(false);
        // -1000 marks that no type is checked; a checked type's id replaces it.
        Integer typeId = -1000;
        List<String> imgs = complaintPhotoAdapter.getImgs();
        String content = editContent.getText().toString();
        ComplainTypeInfo checkedType = complainTypeAdapter.getChecked();
        typeId = (checkedType == null ? typeId : checkedType.getId());
        if (typeId == -1000) {
            ToastUtils.showToastCenter("请选择投诉原因", Toast.LENGTH_SHORT);
            setSaveEnable(true);
            return;
        }
        ConfirmDialog confirmDialog = new ConfirmDialog("确认投诉");
        confirmDialog.setOnButtonClickListener(new ConfirmDialog.OnButtonClickListener() {
            @Override
            public void onButtonYesClick(View view) {
                // The button comes back as soon as the request starts, without waiting for the
                // complaint result.
                complain();
                setSaveEnable(true);
            }

            @Override
            public void onButtonNoClick(View view) {
                setSaveEnable(true);
            }
        });
        confirmDialog.show(getSupportFragmentManager(), null);
    }

    /**
     * Reads the form again at the moment of confirmation. It also shows the loading dialog that
     * the complaint observer later dismisses.
     */
    private void complain() {
        Integer typeId = -1000;
        List<String> imgs = complaintPhotoAdapter.getImgs();
        String content = editContent.getText().toString();
        ComplainTypeInfo checkedType = complainTypeAdapter.getChecked();
        typeId = (checkedType == null ? typeId : checkedType.getId());
        showLoadingDialog("");
        complainPhotoViewModel.complain(typeId, imgs, content, targetId, conversationType.getName());
    }

    /**
     * 本地相册选取
     */
    private void fromLocal() {
        // When permission is still missing, this call returns after requesting it. Picking resumes
        // in onRequestPermissionsResult once it is granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //检查权限
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        ASK_PERMISSIONS);
                return;
            }
        }
        photoUtils.selectPicture(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first grant result is checked. On a grant, fromLocal runs again, passes the
        // permission check this time and opens the picker.
        if (requestCode == ASK_PERMISSIONS && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            fromLocal();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results for the PhotoUtils request codes and code 4 go to photoUtils, which reports the
        // chosen image through onPhotoResult.
        switch (requestCode) {
            case PhotoUtils.INTENT_TAKE:
            case PhotoUtils.INTENT_SELECT:
            case 4:
                photoUtils.onActivityResult(this, requestCode, resultCode, data);
                break;
        }
    }

    private void enterImagePreview(String url) {
        Intent intent = new Intent(ComplaintActivity.this, FriendRemarksImagePreviewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("showMore", false);
        startActivity(intent);
    }

    @Override
    public void onDelClick(View view, int position, ComplaintPhotoAdapterModel data) {
        // Removing by position drops the photo from the adapter, so getImgs no longer returns its
        // URL.
        complaintPhotoAdapter.removeData(position);
    }

    @Override
    public void onAddClick(View view) {
        fromLocal();
    }

    @Override
    public void onImgClick(View view, int position, ComplaintPhotoAdapterModel data) {
        enterImagePreview(data.getImgUrl());
    }
}
