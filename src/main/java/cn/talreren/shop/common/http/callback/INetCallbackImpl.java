/*
 * Supplies a do-nothing version of every INetCallback method, so a caller can subclass it and
 * override only the callbacks it actually needs.
 */
package cn.talreren.shop.common.http.callback;

/**
 * 异步任务的回调接口空实现
 * 
 *
 */
public class INetCallbackImpl implements INetCallback {

    @Override
    public Object doInBackground(final int reqCode, final Object... params)
    {
        // Without an override, the task's background work yields null as its result.
        return null;
    }

    @Override
    public void onPreExecute(final int reqCode)
    {

    }

    @Override
    public void onProgressUpdate(final int reqCode, final Object... values)
    {

    }

    @Override
    public void onPostExecute(final int reqCode, final Object result)
    {

    }

    @Override
    public void onRespCancel(final int reqCode)
    {

    }
}
