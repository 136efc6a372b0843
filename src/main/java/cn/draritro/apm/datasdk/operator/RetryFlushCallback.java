/*
 * Timer callback that on each tick takes every request in the operator's retry list and sends each
 * one again.
 */
package cn.draritro.apm.datasdk.operator;

import cn.draritro.apm.jarvis.hourglass.imps.IHourglassCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * 定时重发失败请求的定时器回调
 */
class RetryFlushCallback implements IHourglassCallback {
    final DataOperator operator;

    RetryFlushCallback(DataOperator operator) {
        this.operator = operator;
    }

    @Override
    public void pointOfTime() {
        List<RequestEntity> requests;
        // Copy and clear under the operator's lock, which SendCallback also holds to requeue, so
        // an entry added mid-tick waits for the next tick; sending runs outside the lock.
        synchronized (operator) {
            if (operator.retryList == null || operator.retryList.isEmpty()) {
                return;
            }
            requests = new ArrayList<RequestEntity>(operator.retryList);
            operator.retryList.clear();
        }
        for (RequestEntity requestEntity : requests) {
            // Sent with false as the second argument; SendCallback requeues only when its
            // isFromSend flag is true.
            operator.send(requestEntity, false);
        }
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onStop() {

    }
}
