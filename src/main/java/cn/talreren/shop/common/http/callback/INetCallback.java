package cn.talreren.shop.common.http.callback;

/**
 * 异步任务的回调接口
 *
 */
public interface INetCallback {

    /**
     * 统一的网络请求入口
     * 
     * @param reqCode 异步任务请求位置
     * @param params params 可以有任意多个参数
     * @return
     */
    public Object doInBackground(final int reqCode, final Object... params);

    /**
     * doInBackground()方法执行前调用
     * 
     * @param reqCode 异步任务请求位置
     */
    public void onPreExecute(final int reqCode);

    /**
     * doInBackground()方法执行中调用 该方法在UI线程上运行 使进度条工作,在doInBackground()方法调用publishProgres()时调用
     * 
     * @param reqCode 异步任务请求位置
     * @param values values 可以有任意多个值
     */
    public void onProgressUpdate(final int reqCode, final Object... values);

    /**
     * doInBackground()方法执行后调用
     * 
     * @param reqCode 异步任务请求位置
     * @param result doInBackground()方法return的结果
     */
    public void onPostExecute(final int reqCode, final Object result);

    /**
     * 请求被取消时调用(在cancelable为可消失时并响应返回键)
     * 
     * @param reqCode 异步任务请求位置
     */
    public void onRespCancel(final int reqCode);

}
