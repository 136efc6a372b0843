/*
 * Turns a batch of queued items into encrypted requests for the domestic endpoint. Null items are
 * dropped and their lengths are summed. Up to 2097152 bytes in total, the items are merged into
 * one JSON array and sent as a single request; above that, each item gets its own request. Both
 * paths encrypt with publicKey and add the item count and total length to Hawkeye's report data.
 */
package cn.draritro.apm.datasdk.operator;

import android.text.TextUtils;

import cn.draritro.apm.datasdk.DataSdkPluginSdk;
import cn.draritro.apm.hawkeye.Hawkeye;
import cn.draritro.apm.jarvis.log.JLog;
import cn.draritro.apm.wakanda.utils.DataUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;

public class DomesticDataOperator extends DataOperator {


	public DomesticDataOperator(DataType dataType, String publicKey) {
		super(dataType, publicKey); // 国内
	}

	@Override
	public synchronized List<RequestEntity> buildRequests(List<QueueItem> pendingList) {
		
		if (pendingList == null) {
			return null;
		}

		if (TextUtils.isEmpty(publicKey)) {
			JLog.e("datasdk", "未配置rsa public key!!!!!");
			return null;
		}

		List<RequestEntity> requests = new ArrayList<RequestEntity>();

		
		long currTotalLength = 0; // 当前所有数据正文长度
		int currItemCount = pendingList.size();

		// 计算当前所有数据正文长度
		for (QueueItem queueItemEntity : pendingList) {
			if (queueItemEntity == null) {
				continue;
			}
			currTotalLength += queueItemEntity.length;
		}
		// Null items are left out of what is sent, so the rest of the batch still goes.
		pendingList = new ArrayList<QueueItem>(pendingList);
		pendingList.removeAll(Collections.singleton(null));

		// 比较当前的内容是否超过限制
		JLog.d(this, "datasdk", "【国内】当前数据总长度 : " + currTotalLength + "，配置信息总长度 ： 2097152");
		// 2097152 is 2 MiB; for example, three items of 1 MiB each total 3145728, so they go as
		// three separate requests.
		boolean isExceedLength = currTotalLength > 2097152L;// 数据长度超过限制就单条发送

		if (isExceedLength) {
			JLog.d(this, "datasdk", "数据长度超过限制，单条发送数据...");

			// 单条发送
			for (QueueItem queueItemEntity : pendingList) {
				String entityParam = DataUtil.assembleSingleData(queueItemEntity.data);
				JLog.d(this, "datasdk", "【国内】单条发送 组装后的数据 : " + entityParam);
				// Without a plugin instance the whole build returns null, discarding any requests
				// already built for this batch.
				if (DataSdkPluginSdk.getInstance() == null) {
					return null;
				}
				// encryptData yields the mask string at index 0 and the body bytes at index 1; a
				// null result skips only this item.
				Object[] encryptArr = DataUtil.encryptData(entityParam, publicKey);
				if (encryptArr == null)
					continue;

				String encMask = (String) encryptArr[0];
				byte[] sourceData = (byte[]) encryptArr[1];

				RequestEntity requestEntity = new RequestEntity();

				String reportUrl = assembleUrl(queueItemEntity.url, encMask, queueItemEntity.pn);
				requestEntity.url = reportUrl;
				requestEntity.body = sourceData;
				requests.add(requestEntity);
			}
		} else {
			JLog.d(this, "datasdk", "数据长度未超过限制，合并发送数据...");

			// 批量发送
			JSONArray jsonArray = new JSONArray();
			for (QueueItem temp : pendingList) {
				jsonArray.put(temp.data);
			}

			String entityParam = DataUtil.assembleData(jsonArray);
			JLog.d(this, "datasdk", "【国内】批量发送 组装后的数据 : " + entityParam);

			Object[] encryptArr = DataUtil.encryptData(entityParam, publicKey);
			if (encryptArr == null)
				return null;

			String encMask = (String) encryptArr[0];
			byte[] sourceData = (byte[]) encryptArr[1];

			// All distinct pn values go into one mpn parameter while the URL is taken from the
			// first item, so items with a different url are still sent to the first item's url.
			String packPn = DataOperator.joinPns(pendingList);
			JLog.d(this, "datasdk", "【国内】批量发送的pn : " + packPn);

			// An empty list builds no request, but the statistics below are still updated.
			if (!pendingList.isEmpty()) {
				QueueItem baseInfoEntity = pendingList.get(0);
				RequestEntity requestEntity = new RequestEntity();

				String reportUrl = assembleUrl(baseInfoEntity.url, encMask, packPn);
				requestEntity.url = reportUrl;
				requestEntity.body = sourceData;
				requests.add(requestEntity);
			}
		}

		Hawkeye.getInstance().obtainReportData().incrementRecords(currItemCount);
		Hawkeye.getInstance().obtainReportData().incrementTotalbytes(currTotalLength);
		return requests;
	}
}
