/*
 * Batches queued JSON items per data type and posts them through Hawkeye, using a 4-second flush
 * timer and a 15-second retry timer. enqueue adds items to pending and, once ten are waiting,
 * passes those ten to the subclass's buildRequests and sends each result. QueueFlushCallback
 * drains pending the same way on each timer tick. requeueForRetry collects requests on retryList
 * and starts a retry timer built with a RetryFlushCallback for this operator. Each timer is built
 * lazily on first use and only once per operator.
 */
package cn.draritro.apm.datasdk.operator;

import android.text.TextUtils;

import cn.draritro.apm.hawkeye.Hawkeye;
import cn.draritro.apm.jarvis.hourglass.Hourglass;
import cn.draritro.apm.jarvis.log.JLog;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public abstract class DataOperator {

	/**
	 * 待发送数据队列
	 */
	protected List<QueueItem> pending;

	/**
	 * 失败重试队列
	 */
	protected List<RequestEntity> retryList;

	/**
	 * 数据类别
	 */
	protected DataType dataType;

	private boolean retryTimerStarted; // 定时器是否启动标记
	private boolean batchTimerStarted; // 定时器是否启动标记
	private Hourglass retryTimer;
	private Hourglass batchTimer;

	protected String publicKey; // 公钥

	public DataOperator(DataType dataType, String publicKey) {
		this.dataType = dataType;
		this.publicKey = publicKey;
	}

	protected abstract List<RequestEntity> buildRequests(List<QueueItem> pendingList);

	/**
	 * 启动定时器
	 */
	private synchronized void startBatchTimer() {
		if (batchTimerStarted) {
			return;
		}
		batchTimerStarted = true;

		Hourglass.HourglassConfig config = new Hourglass.HourglassConfig();
		config.TIME_INTERVAL = 4000L;
		config.isStartTiming = false;

		batchTimer = new Hourglass(System.currentTimeMillis() + "").setConfig(config).setCallback(new QueueFlushCallback(this)).builder();
		batchTimer.start();
	}

	/**
	 * 压入待发送队列中
	 * 
	 * @param url
	 * @param pn
	 * @param data
	 */
	public synchronized void enqueue(String url, String pn, JSONObject data) {
		if (pending == null) {
			pending = new ArrayList<QueueItem>();
		}

		// 启动定时器
		startBatchTimer();

		QueueItem item = new QueueItem(dataType, url, pn, data);
		JLog.d(this, "datasdk", "检查当前队列数量 : " + pending.size());
		// The check runs before the add, so with ten items pending the eleventh call sends those
		// ten and leaves the new item alone in the list. The copy and clear happen inside this
		// synchronized method, so the flush timer cannot drain the same items.
		if (pending.size() >= 10) {

			// 拷贝队列
			ArrayList<QueueItem> tempPending = new ArrayList<QueueItem>(pending);

			// 清空队列
			pending.clear();

			// 拼接当前queueItemEntity
			pending.add(item);

			JLog.d(this, "datasdk", "队列已满，开始清空并发送数据...");

			// 构建请求列表
			List<RequestEntity> requests = buildRequests(tempPending);
			if (requests != null && !requests.isEmpty()) {
				for (RequestEntity requestEntity : requests) {
					send(requestEntity, true);
				}
			}

		} else {
			pending.add(item);
		}

		JLog.d(this, "datasdk", "pn[" + pn + "]入队列成功，当前数量 : " + pending.size());
	}

	/**
	 * 发送请求实体
	 * 
	 * @param requestEntity
	 * @param isFromSend
	 */
	final void send(final RequestEntity requestEntity, final boolean isFromSend) {
		// Entities without a url are logged and dropped. Others are posted with a SendCallback
		// that carries this operator, the entity and the isFromSend flag.
		if (requestEntity == null || TextUtils.isEmpty(requestEntity.url)) {
			JLog.e(this, "datasdk", "需要发送的数据requestEntity is null 或 url is null");
			return;
		}

		// 发送数据
		Hawkeye.getInstance().post(requestEntity.url, requestEntity.body, new SendCallback(this, isFromSend, requestEntity));
	}

	/**
	 * 重试入队列
	 */
	void requeueForRetry(RequestEntity requestEntity) {
		if (retryList == null) {
			retryList = new ArrayList<RequestEntity>();
		}

		// More than 40 entries drops the oldest one first: with 41 queued, one is removed and the
		// new one is added, so the list holds at most 41.
		if (retryList.size() > 40) {

			retryList.remove(0);
			JLog.d(DataOperator.this, "datasdk", "重发入队检查到数据超限，删除第1条数据");
		}

		retryList.add(requestEntity);

		JLog.d(DataOperator.this, "datasdk", "重发入队成功，当前数量 : " + retryList.size());

		startRetryTimer(); // 开启定时器
	}

	/**
	 * 拼接网络传输地址
	 * 
	 * @param url
	 * @param encMask
	 * @param pn
	 * @return
	 */
	protected String assembleUrl(String url, String encMask, String pn) {
		// No URL or no encryption mask gives null rather than a partial address.
		if (TextUtils.isEmpty(url)) {
			return null;
		}

		if (TextUtils.isEmpty(encMask)) {
			return null;
		}

		StringBuffer sb = new StringBuffer(url);
		// The pn list goes first, after ? or & depending on whether the URL already has a query;
		// for url "/r" and pn "a|b" the result begins "/r?mpn=a%7Cb&ver=1".
		if (sb.indexOf("?") != -1) { // 包含?号就追加
			sb.append("&mpn=");
			sb.append(URLEncoder.encode(pn));
		} else {
			sb.append("?mpn=");
			sb.append(URLEncoder.encode(pn));
		}
		sb.append("&ver=1"); // 版本号
		sb.append("&enc=r"); // 加密模式
		sb.append("&encmask=");
		sb.append(URLEncoder.encode(encMask));
		sb.append("&cmpr=gzip");

		return sb.toString();
	}

	/**
	 * 启动定时器
	 */
	private synchronized void startRetryTimer() {
		if (retryTimerStarted) {
			return;
		}
		retryTimerStarted = true;

		Hourglass.HourglassConfig config = new Hourglass.HourglassConfig();
		config.TIME_INTERVAL = 15000L;
		config.isStartTiming = false;

		retryTimer = new Hourglass(System.currentTimeMillis() + "").setConfig(config).setCallback(new RetryFlushCallback(this)).builder();
		retryTimer.start();
	}

	/**
	 * 拼接mpn，各pn以|分隔
	 * 
	 * @param pendingList
	 * @return
	 */
	public static String joinPns(List<QueueItem> pendingList) {
		if (pendingList.size() <= 0) {
			return "";
		}

		// The set drops repeated pn values, so [a, b, a] joins to "a|b" or "b|a"; the order
		// follows HashSet iteration and is not fixed.
		HashSet<String> pnSet = new HashSet<String>();
		for (QueueItem queueItemEntity : pendingList) {
			pnSet.add(queueItemEntity.pn);
		}

		// 遍历set集合
		Iterator it = pnSet.iterator();
		StringBuilder sb = new StringBuilder();
		while (it.hasNext()) {
			sb.append(it.next());
			sb.append("|");
		}
		pnSet.clear();

		// Strips the separator appended after the last pn.
		return sb.substring(0, sb.length() - 1);
	}
}
