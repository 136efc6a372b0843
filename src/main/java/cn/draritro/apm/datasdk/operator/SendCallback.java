package cn.draritro.apm.datasdk.operator;

/**
 * Result of one post. A failed first send goes to the operator's retry list; a failed retry is
 * dropped.
 */
public class SendCallback {
    private final DataOperator operator;
    private final boolean isFromSend;
    private final RequestEntity requestEntity;

    public SendCallback(DataOperator operator, boolean isFromSend, RequestEntity requestEntity) {
        this.operator = operator;
        this.isFromSend = isFromSend;
        this.requestEntity = requestEntity;
    }

    public void onSuccess() {
    }

    public void onFailure() {
        if (isFromSend) {
            synchronized (operator) {
                operator.requeueForRetry(requestEntity);
            }
        }
    }
}
