/*
 * Uploads a picture from a content Uri to Qiniu storage, and downloads a picture by URL into the
 * app's cache. Upload first asks the app server for a token and domain, then reads the whole file
 * and hands it to Qiniu's UploadManager on a work thread. Download streams the HTTP body straight
 * into a file on a work thread. Values are set with setValue on the main thread and postValue from
 * work threads. The only state shared between calls is the lazily built OkHttpClient.
 */
package cn.talreren.shop.logic;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;

import com.qiniu.android.storage.UploadManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

import cn.talreren.shop.common.RongErrorCode;
import cn.talreren.shop.model.DataLoadResult;
import cn.talreren.shop.model.DataLoadResultStatus;
import cn.talreren.shop.net.HttpClientManager;
import cn.talreren.shop.net.NetworkOnlyDataLoadResultUtil;
import cn.talreren.shop.net.Res;
import cn.talreren.shop.net.service.AppService;
import cn.talreren.shop.util.MLog;
import cn.talreren.shop.util.QiNiuConfig;
import cn.talreren.shop.util.ThreadManager;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 图片文件：上传到七牛（凭证由服务器发放，上传地址见 QiNiuConfig），下载到应用的缓存目录。
 * Each call returns a fresh LiveData: LOADING, then SUCCESS with the picture's URL or local path,
 * or ERROR.
 */
public class FileManager {
    private static final String TAG = FileManager.class.getSimpleName();
    /**
     * Subdirectory of the cache dir that downloads are written into.
     */
    private static final String IMAGE_DIR = "image";

    private final Context context;
    private final AppService appService;
    /**
     * Built on the first download and reused by all later ones; the synchronized getter guards it
     * because downloads run on work threads.
     */
    private OkHttpClient downloadClient;

    public FileManager(Context context) {
        // Holds the application context, so a long-lived manager keeps no Activity alive.
        this.context = context.getApplicationContext();
        appService = HttpClientManager.getInstance(context).getClient().createService(AppService.class);
    }

    /**
     * Uploads the picture at uri: the upload token first, then the Qiniu form upload. The result's
     * data is the picture's public URL (the token's domain and the key the upload host gave).
     */
    public LiveData<DataLoadResult<String>> uploadImage(Uri uri) {
        MediatorLiveData<DataLoadResult<String>> result = new MediatorLiveData<>();
        result.setValue(DataLoadResult.loading(null));
        LiveData<DataLoadResult<Map<String, String>>> tokenResult = new NetworkOnlyDataLoadResultUtil<Map<String, String>, Res<Map<String, String>>>() {
            @NonNull
            @Override
            protected LiveData<Res<Map<String, String>>> createCall() {
                return appService.getUploadToken();
            }
        }.asLiveData();
        // LOADING results from the token call match neither branch, so the overall result stays at
        // its own LOADING until the token call ends. The callback runs only while the result is
        // observed.
        result.addSource(tokenResult, token -> {
            if (token.status == DataLoadResultStatus.SUCCESS) {
                // Detaching after a final status keeps a later emission of the token LiveData from
                // starting a second upload.
                result.removeSource(tokenResult);
                // A successful response without data still counts as failure, since no token or
                // domain is available to upload with.
                if (token.data == null) {
                    result.setValue(DataLoadResult.error(RongErrorCode.UNKNOWN_ERROR.getCode(), null, "获取上传凭证失败"));
                } else {
                    // Reading the content and uploading both happen off the main thread, which is
                    // why upload() reports through postValue.
                    ThreadManager.getInstance().runOnWorkThread(() -> upload(uri, token.data.get("token"), token.data.get("domain"), result));
                }
            } else if (token.status == DataLoadResultStatus.ERROR) {
                result.removeSource(tokenResult);
                result.setValue(DataLoadResult.error(token.code, null, token.msg));
            }
        });
        return result;
    }

    private void upload(Uri uri, String token, String domain, MediatorLiveData<DataLoadResult<String>> result) {
        byte[] data;
        // openInputStream can return null, throw FileNotFoundException, or throw SecurityException
        // for a Uri the app may not read. readAll turns null into an IOException, so all three
        // cases end in the read error below.
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            // The whole picture is held in memory as one array before the upload starts.
            data = readAll(in);
        } catch (IOException | RuntimeException e) {
            MLog.e(TAG, "read " + uri + " failed: " + e);
            result.postValue(DataLoadResult.error(RongErrorCode.UNKNOWN_ERROR.getCode(), null, "读取图片失败"));
            return;
        }
        // With a null key, the stored name is decided on the upload side and read back from the
        // response's "key" field. The trailing null means default upload options.
        new UploadManager(QiNiuConfig.getInstance().getConfiguration()).put(data, null, token, (key, info, response) -> {
            if (info.isOK() && response != null) {
                // Domain "D" and key "K" give "D/K". optString yields "" for a missing key, which
                // gives "D/".
                result.postValue(DataLoadResult.success(domain + "/" + response.optString("key")));
            } else {
                MLog.e(TAG, "upload failed: " + info);
                // Every failed upload, whatever the cause, is reported with the network error
                // code.
                result.postValue(DataLoadResult.error(RongErrorCode.NETWORK_ERROR.getCode(), null, "上传失败"));
            }
        }, null);
    }

    /**
     * Downloads the picture at url into the app's cache under fileName. The result's data is the
     * local file's path.
     */
    public LiveData<DataLoadResult<String>> downloadImage(String url, String fileName) {
        MediatorLiveData<DataLoadResult<String>> result = new MediatorLiveData<>();
        result.setValue(DataLoadResult.loading(null));
        ThreadManager.getInstance().runOnWorkThread(() -> {
            // getExternalCacheDir() returns null when external storage is unavailable, and the
            // internal cache dir is used instead.
            File dir = new File(context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir(), IMAGE_DIR);
            // fileName is used as given; FileOutputStream truncates an existing file of that name
            // and overwrites it.
            File file = new File(dir, fileName);
            // try-with-resources closes the response, and with it the body, on every path.
            try (Response response = getDownloadClient().newCall(new Request.Builder().url(url).build()).execute()) {
                if (!response.isSuccessful() || response.body() == null) {
                    // Non-success responses are thrown, so they go through the same cleanup and
                    // error as I/O failures.
                    throw new IOException("HTTP " + response.code());
                }
                // Created only after a good response. The return value is ignored, so a directory
                // that could not be made surfaces as FileNotFoundException when the file is
                // opened.
                dir.mkdirs();
                try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                    }
                }
                // Posted after the output stream is closed, so the file at this path is complete.
                result.postValue(DataLoadResult.success(file.getAbsolutePath()));
            } catch (IOException | RuntimeException e) {
                MLog.e(TAG, "download " + url + " failed: " + e);
                // Removes a partly written file, so a failed download leaves no truncated picture
                // under that name.
                file.delete();
                result.postValue(DataLoadResult.error(RongErrorCode.NETWORK_ERROR.getCode(), null, "下载失败"));
            }
        });
        return result;
    }

    /**
     * Synchronized so that two downloads starting together on different work threads share one
     * client instead of each building its own.
     */
    private synchronized OkHttpClient getDownloadClient() {
        if (downloadClient == null) {
            downloadClient = new OkHttpClient();
        }
        return downloadClient;
    }

    /**
     * Reads the stream to its end, 8 KB at a time, into one array. A null stream becomes an
     * IOException, so callers handle it like any other read failure.
     */
    private static byte[] readAll(InputStream in) throws IOException {
        if (in == null) {
            throw new IOException("no stream");
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
