/*
 * Runs a caller-supplied INetCallback inside an Android AsyncTask and passes reqCode to every
 * callback, so one callback can tell several tasks apart. onPreExecute shows the custom dialog, or
 * a default CProgressDialog when a non-empty waiting message was given. doInBackground delegates
 * to the callback, and values sent through publish reach the callback's onProgressUpdate on the UI
 * thread. onPostExecute hands the result to the callback and then closes the dialog. Cancelling
 * the default dialog, or a call to onCancel, sets the volatile isCanceled flag and calls
 * onRespCancel.
 */
package cn.talreren.shop.common.http.task;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.text.TextUtils;

import cn.talreren.shop.common.http.callback.INetCallback;
import cn.talreren.shop.common.http.callback.IPublishCallback;
import cn.talreren.shop.window.dialog.CProgressDialog;

/**
 * 请求的一般AsnycTask执行类
 *
 */
public class ProcessTask
        extends AsyncTask<Object, Object, Object>
        implements DialogInterface.OnCancelListener, IPublishCallback {
    /**
     * 进度框交互组件
     */
    private CProgressDialog waitingDialog = null;
    /**
     * When set, this dialog replaces the default one entirely, and the constructor then forces
     * isShowWaitingDialog to false.
     */
    private Dialog customDialog = null;

    /**
     * 等待条上的文字
     */
    private String waitingMsg = null;

    /**
     * 需要一个Activity的上下文来显示等待框
     */
    protected Context context = null;

    /**
     * 网络请求码，便于回调以区分任务
     */
    private int reqCode = 0;

    /**
     * 网络请求时的回调接口实现
     */
    private INetCallback callback = null;

    /**
     * 等待条能否被取消,初始时默认为true
     */
    private boolean cancelable = true;

    /**
     * 进度框是否显示
     */
    private boolean isShowWaitingDialog = false;
    /**
     * 取消标志
     */
    private volatile boolean isCanceled = false;

    /**
     * 构造函数,reqCode默认为0,cancelable默认为true
     * 
     * @param context 上下文
     * @param waitingMsg 等待框文字
     * @param callback 回调
     */
    public ProcessTask(Context context, String waitingMsg,
            INetCallback callback)
    {
        this(context, 0, waitingMsg, callback);
    }

    /**
     * 构造函数,cancelable默认为true
     * 
     * @param context 上下文
     * @param reqCode 请求码
     * @param waitingMsg 等待框文字
     * @param callback 回调
     */
    public ProcessTask(Context context, int reqCode,
            String waitingMsg, INetCallback callback)
    {
        this(context, reqCode, waitingMsg, true, callback, null);
    }

    /**
     * 构造函数, 用自定义的 Dialog 代替进度框，此时将不显示默认的进度框
     * 
     * @param context 上下文
     * @param reqCode 同步请求位
     * @param callback 回调
     * @param dialog 正在处理时显示的自定义的 Dialog
     */
    public ProcessTask(Context context, int reqCode,
            INetCallback callback, Dialog dialog)
    {
        this(context, reqCode, null, false, callback, dialog);
    }

    /**
     * 构造函数, 用自定义的 Dialog 代替进度框，此时将不显示默认的进度框
     * 
     * @param context 上下文
     * @param callback 回调
     * @param dialog 正在处理时显示的自定义的 Dialog
     */
    public ProcessTask(Context context, INetCallback callback,
            Dialog dialog)
    {
        this(context, 0, null, false, callback, dialog);
    }

    /**
     * 构造函数
     * 
     * @param context 上下文
     * @param reqCode 同步请求位
     * @param waitingMsg 等待框文字
     * @param cancelable 进度框是否可取消
     * @param callback 回调
     * @param customDialog 正在处理时显示的自定义的 Dialog
     */
    public ProcessTask(Context context, int reqCode,
            String waitingMsg, boolean cancelable,
            INetCallback callback, Dialog customDialog)
    {
        this.context = context;
        this.reqCode = reqCode;
        this.waitingMsg = waitingMsg;
        this.callback = callback;
        this.cancelable = cancelable;
        this.customDialog = customDialog;
        // Decides once which dialog is used: a custom dialog wins, and otherwise the default one
        // appears only for a non-empty message. For example, a null waitingMsg with no custom
        // dialog shows no dialog at all.
        if(customDialog == null && !TextUtils.isEmpty(waitingMsg)){
            this.isShowWaitingDialog = true;
        }else{
            this.isShowWaitingDialog = false;
        }
        // 初始化等待框
        initWaitingDialog();
    }

    /**
     * 刷新等待文字，仅在默认进度框正在显示时生效
     * 
     * @param waitingMsg
     */
    public void refreshWaitingMsg(String waitingMsg)
    {
        if (customDialog != null)
        {
            // 刷新时，若使用的是自定义的dialog，不处理
            return;
        }

        // Only a visible default dialog is updated. Otherwise the call is ignored and the stored
        // message stays as it was, so a dialog recreated later keeps the old text.
        if (isShowWaitingDialog && waitingDialog != null
                && waitingDialog.isShowing())
        {
            this.waitingMsg = waitingMsg;
            waitingDialog.setMessage(waitingMsg);
        }
    }

    /**
     * 显示等待对话框
     */
    public void showWaitingDialog()
    {
        // With a context that is not an Activity, or one that is finishing, no dialog is shown,
        // because a dialog needs a live Activity window.
        if (!(context instanceof Activity) || ((Activity)context).isFinishing())
        {
            return;
        }

        // A custom dialog that is already visible is left alone. Because isShowWaitingDialog is
        // false whenever customDialog is set, the default branch never runs alongside it.
        if (customDialog != null && !customDialog.isShowing())
        {
            customDialog.show();
        }
        else if (isShowWaitingDialog)
        {
            // Rebuilds the default dialog if closeWaitingDialog discarded it, so a later call can
            // show it again.
            initWaitingDialog();
            if (!waitingDialog.isShowing())
            {
                waitingDialog.show();
            }
        }
    }

    /**
     * 立即关闭对话框
     */
    public void closeWaitingDialog()
    {
        if (!(context instanceof Activity) || ((Activity)context).isFinishing())
        {
            return;
        }

        if (customDialog != null && customDialog.isShowing())
        {
            customDialog.dismiss();
        }
        else if (waitingDialog != null && waitingDialog.isShowing())
        {
            // The default dialog is closed and dropped, and the next showWaitingDialog builds a
            // fresh one.
            waitingDialog.close();
            waitingDialog = null;
        }
    }

    /**
     * 初始化默认等待条对话框
     */
    private void initWaitingDialog()
    {
        // The null check keeps a single default dialog per task, and nothing is built when no
        // default dialog is wanted.
        if (waitingDialog == null && isShowWaitingDialog)
        {
            waitingDialog = new CProgressDialog(context, cancelable)
            {
                // 进行关闭丢弃处理
                public void responseCancel()
                {
                    // The flag is set before onRespCancel runs, so the callback already sees
                    // isCanceled() return true.
                    isCanceled = true;
                    if (callback != null)
                    {
                        callback.onRespCancel(reqCode);
                    }
                };
            };

            waitingDialog.setMessage(waitingMsg);
        }
    }

    /**
     * 对话框被取消时回调
     * 
     * @param dialog
     */
    @Override
    public void onCancel(DialogInterface dialog)
    {
        // Setting the flag neither stops doInBackground nor skips onPostExecute; work that should
        // end early has to check isCanceled().
        isCanceled = true;
        if (callback != null)
        {
            callback.onRespCancel(reqCode);
        }
    }

    /**
     * 发布进度，参数为空时不处理
     */
    @Override
    public final void publish(Object... params)
    {
        // A null array, as from publish((Object[]) null), is dropped, while an empty array still
        // reaches onProgressUpdate.
        if (params != null)
        {
            publishProgress(params);
        }
    }

    @Override
    protected Object doInBackground(Object... params)
    {
        Object result = null;
        // Without a callback the task does no work and returns null.
        if (callback != null)
        {
            result = callback.doInBackground(reqCode, params);
        }
        return result;
    }

    @Override
    protected void onPreExecute()
    {

        // Cleared on each execution so that an earlier cancel does not carry into this run. The
        // dialog is shown before the callback's onPreExecute.
        isCanceled = false;
        this.showWaitingDialog();
        if (callback != null)
        {
            callback.onPreExecute(reqCode);
        }
    }

    @Override
    protected void onProgressUpdate(Object... values)
    {
        if (callback != null)
        {
            callback.onProgressUpdate(reqCode, values);
        }
    }

    @Override
    protected void onPostExecute(Object result)
    {

        // The callback gets the result while the dialog is still visible, and the dialog closes
        // only afterwards.
        if (callback != null)
        {
            callback.onPostExecute(reqCode, result);
        }
        this.closeWaitingDialog();
    }

    public final boolean isCanceled()
    {
        return isCanceled;
    }
}
