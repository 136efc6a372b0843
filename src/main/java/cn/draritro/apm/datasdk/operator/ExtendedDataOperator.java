/*
 * Builds one encrypted request per queued item for extended data and never merges items, whatever
 * their size. Each item is assembled, encrypted with publicKey and addressed by its own url and
 * pn. The item count and summed length are then added to Hawkeye's report data.
 */
package cn.draritro.apm.datasdk.operator;

import android.text.TextUtils;

import cn.draritro.apm.datasdk.DataSdkPluginSdk;
import cn.draritro.apm.hawkeye.Hawkeye;
import cn.draritro.apm.jarvis.log.JLog;
import cn.draritro.apm.wakanda.utils.DataUtil;

import java.util.ArrayList;
import java.util.List;

public class ExtendedDataOperator extends DataOperator {

	public ExtendedDataOperator(DataType dataType, String publicKey) {
		super(dataType, publicKey); // 拓展数据
	}

	@Override
	protected List<RequestEntity> buildRequests(List<QueueItem> pendingList) {
		if (pendingList == null) {
			return null;
		}

		if (TextUtils.isEmpty(publicKey)) {
			JLog.e("datasdk", "未配置rsa public key!!!!!");
			return null;
		}

		List<RequestEntity> requests = new ArrayList<RequestEntity>();

		// This count is taken before nulls are skipped, so null entries are included in the
		// recorded record count.
		int itemCount = pendingList.size();
		long currTotalLength = 0; // 当前所有数据正文长度

		// 拓展数据单条发送
		for (QueueItem queueItemEntity : pendingList) {
			// Null items are skipped, so the rest of the batch still goes.
			if (queueItemEntity == null) {
				continue;
			}

			// 计算当前所有数据正文长度
			currTotalLength += queueItemEntity.length;

			String entityParam = DataUtil.assembleSingleData(queueItemEntity.data);
			JLog.d(this, "datasdk", "【拓展数据】 单条发送 组装后的数据 : " + entityParam);
			// A missing plugin instance returns null for the whole batch, while a failed
			// encryption below skips only that item.
			if (DataSdkPluginSdk.getInstance() == null) {
				return null;
			}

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

		Hawkeye.getInstance().obtainReportData().incrementRecords(itemCount);
		Hawkeye.getInstance().obtainReportData().incrementTotalbytes(currTotalLength);

		return requests;
	}

}
