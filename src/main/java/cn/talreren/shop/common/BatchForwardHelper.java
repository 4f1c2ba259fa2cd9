/*
 * Callers on any thread add sends to a shared queue, and one chain of sendNext posts on the main
 * looper drains it, one IM send per step. The sends therefore always run on the main thread.
 */
package cn.talreren.shop.common;

import android.os.Handler;
import android.os.Looper;

import io.rong.imkit.IMCenter;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.model.Message;

import java.util.LinkedList;

/**
 * 逐条转发：IM 服务限制发送频率，排队的消息每隔 SEND_INTERVAL 毫秒发出一条。
 */
public class BatchForwardHelper {
    private static final long SEND_INTERVAL = 300;
    private static final BatchForwardHelper instance = new BatchForwardHelper();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final LinkedList<Runnable> queue = new LinkedList<>();
    /**
     * True while a sendNext chain is posted. It is guarded by this together with the queue, so a
     * message added as the chain ends is either polled or starts a new chain.
     */
    private boolean sending;

    private BatchForwardHelper() {
    }

    public static BatchForwardHelper getInstance() {
        return instance;
    }

    public synchronized void batchSendMessage(Message message, IRongCallback.ISendMediaMessageCallback callback) {
        queue.add(() -> IMCenter.getInstance().sendMessage(message, null, null, callback));
        if (!sending) {
            sending = true;
            handler.post(this::sendNext);
        }
    }

    private void sendNext() {
        Runnable next;
        synchronized (this) {
            next = queue.poll();
            if (next == null) {
                sending = false;
                return;
            }
        }
        next.run();
        // Example: three messages queued at once go out at about 0, 300 and 600 ms; the step at
        // about 900 ms finds the queue empty and clears sending.
        handler.postDelayed(this::sendNext, SEND_INTERVAL);
    }
}
