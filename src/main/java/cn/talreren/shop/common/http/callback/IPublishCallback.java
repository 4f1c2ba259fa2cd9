package cn.talreren.shop.common.http.callback;

/**
 * 发布进度回调
 *
 */
public interface IPublishCallback {
    /**
     * 统一的发布进度请求入口
     * 
     * @param params
     */
    public void publish(Object... params);
}
