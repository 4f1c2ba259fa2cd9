package cn.talreren.shop.common.http.task;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import cn.talreren.shop.common.http.callback.INetCallback;

/**
 * 网络请求的AsyncTask执行类
 * 
 */
public class NetProcessTask extends ProcessTask {

    /** 网络未连接错误 */
    private final int ERROR_NET = 100;

    /** 全部错误 */
    private final int ERROR_ALL = 101;

    /** 错误码 */
    private int errorCode = -1;
    private boolean showTip = true;
    
    public static class ErrorInfo{
        private int errorCode = -1;

        public ErrorInfo(int errorCode){
            this.errorCode = errorCode;
        }

        public int getErrorCode()
        {
            return errorCode;
        }

        public void setErrorCode(int errorCode)
        {
            this.errorCode = errorCode;
        }
    }
    /**
     * 初始化
     * 
     * @param context 上下文
     * @param reqCode 请求码
     * @param callback 回调
     * @param dialog 已经构造好的对话框
     */
    public NetProcessTask(Context context,
                          int reqCode, INetCallback callback, Dialog dialog)
    {
        // Uses the given custom dialog instead of the default progress box, with cancelable set to
        // false.
        super(context, reqCode, null, false, callback, dialog);
    }

    /**
     * 初始化
     * 
     * @param context 上下文
     * @param reqCode 请求码
     * @param waitingMsg 进度框提示信息
     * @param callback 回调
     */
    public NetProcessTask(Context context,
                          int reqCode, String waitingMsg,
                          INetCallback callback)
    {
        // Uses the default progress box, which can be cancelled, and no custom dialog.
        super(context, reqCode, waitingMsg, true, callback, null);
    }

    /**
     * 初始化
     * 
     * @param context 上下文
     * @param reqCode 请求码
     * @param waitingMsg 进度框提示信息
     * @param cancelable 是否可取消
     * @param callback 回调
     * @param dialog 已经构造好的对话框
     */
    public NetProcessTask(Context context, int reqCode,
                          String waitingMsg, boolean cancelable,
                          INetCallback callback, Dialog dialog)
    {
        super(context, reqCode, waitingMsg, cancelable, callback, dialog);
    }
    /**
     * 初始化
     * 
     * @param context 上下文
     * @param callback 回调
     * @param dialog 已经构造好的对话框
     */
    public NetProcessTask(Context context,
                          INetCallback callback,
                          Dialog dialog)
    {
        super(context, 0, null, false, callback, dialog);
    }

    /**
     * 初始化
     * 
     * @param context 上下文
     * @param waitingMsg 进度框提示信息
     * @param callback 回调
     */
    public NetProcessTask(Context context,String waitingMsg,
            INetCallback callback)
    {
        // The four-argument super constructor uses cancelable true and no custom dialog.
        super(context, 0, waitingMsg, callback);
    }
    
    @Override
    protected void onPreExecute()
    {
        // Cleared before the dialog and callback run, so onPostExecute sees only an error from
        // this run.
        errorCode = -1;
        super.onPreExecute();
    }

    @Override
    protected Object doInBackground(Object... params)
    {
        // 若传入的上下文不是Activity或已经销毁,则中断操作
        if (context == null
                || !(context instanceof Activity) || ((Activity) context).isFinishing())
        {
            // Without a live Activity the request is not made, and onPostExecute still runs with
            // null.
            return null;
        }
        // 若当前网络未打开，提示错误
        if (!isNetworkAvailable(context))
        {
            // The toast must be shown on the UI thread, so the error goes through publishProgress
            // to onProgressUpdate.
            publishProgress(ERROR_NET);
            return null;
        }
        // 网络请求处理
        try
        {
            return super.doInBackground(params);
        }
        catch (Throwable e)
        {
            errorCode = ERROR_ALL;
            publishProgress(ERROR_ALL);
            return null;
        }
    }

    @Override
    protected void onProgressUpdate(Object... values)
    {
        if (values != null && values.length == 1)
        {
            if (values[0] instanceof Integer)
            {
                int code = (Integer) values[0];
                // Only ERROR_NET is consumed here. Any other single Integer, including ERROR_ALL,
                // is passed on to the callback's onProgressUpdate.
                if (code == ERROR_NET)
                {
                    errorCode = code;
                    Toast.makeText(context, "网络未连接", Toast.LENGTH_SHORT).show();
                    return;
                }
            }
        }
        super.onProgressUpdate(values);
    }

    @Override
    protected void onPostExecute(Object result)
    {
        // A recorded error code replaces the result with an ErrorInfo, so the callback gets an
        // ErrorInfo instead of null. ERROR_NET (100) or ERROR_ALL (101) is stored in errorCode.
        super.onPostExecute(errorCode > 0 ? new ErrorInfo(errorCode) : result);
    }

    /**
     * 检查网络状态
     * 
     * @param con 上下文
     * @return 返回网络状态，true-- 网络通，false--网络不通
     */
    public static boolean isNetworkAvailable(Context con)
    {
        boolean result = false;
        ConnectivityManager cm = (ConnectivityManager) con.getSystemService(
                Context.CONNECTIVITY_SERVICE);
        if (cm == null)
        {
            return result;
        }
        // Returns true as soon as any network reports CONNECTED. An empty or null array gives
        // false.
        NetworkInfo[] infos = cm.getAllNetworkInfo();
        if (infos != null)
        {
            for (int i = 0; i < infos.length; i++)
            {
                if (infos[i].getState() == NetworkInfo.State.CONNECTED)
                {
                    result = true;
                    break;
                }
            }
        }

        return result;
    }
}
