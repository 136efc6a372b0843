/*
 * Drains an operator's pending queue on each tick of its batch timer, builds requests from the
 * drained items and sends each one.
 */
package cn.draritro.apm.datasdk.operator;

import cn.draritro.apm.jarvis.hourglass.imps.IHourglassCallback;
import cn.draritro.apm.jarvis.log.JLog;

import java.util.ArrayList;
import java.util.List;

/**
 * 定时检查缓存队列数量的定时器回调监听
 */
class QueueFlushCallback implements IHourglassCallback {
	final DataOperator operator;

	QueueFlushCallback(DataOperator operator) {
		this.operator = operator;
	}

	@Override
	public void pointOfTime() {
		// pending.size() is read here and in the check below without the lock, so an item added in
		// between is still taken by the locked copy.
		JLog.d("datasdk", "------- 时间到，[" + operator.dataType + "]扫描队列缓存，数量：[" + operator.pending.size() + "] --------");
		
		// 有数据就发送
		if (operator.pending.size() > 0) {

			// Copied and cleared under the operator's lock, which enqueue holds while it adds.
			ArrayList<QueueItem> tempPending;
			synchronized (operator) {
				// 拷贝队列
				tempPending = new ArrayList<QueueItem>(operator.pending);

				// 清空队列
				operator.pending.clear();
			}

			// 构建请求列表
			List<RequestEntity> requests = operator.buildRequests(tempPending);
			// A null or empty request list means nothing is sent on this tick; the drained items
			// are not put back.
			if (requests == null || requests.isEmpty()) {
				return;
			}

			for (RequestEntity requestEntity : requests) {
				operator.send(requestEntity, true);
			}
		}
	}

	@Override
	public void onStart() {

	}

	@Override
	public void onStop() {

	}

}
