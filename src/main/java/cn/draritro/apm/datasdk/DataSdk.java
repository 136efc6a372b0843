/*
 * Accepts report entities, checks and filters them, stores each as a JSON row in a database table,
 * and keeps a one-minute timer running while reports arrive. report resolves the event from the
 * entity's pn and passes it to reportEvent. reportEvent caches the filtered entity in lastEntity,
 * starts the timer once an entity is cached, then inserts the row keyed by pn. The context, table
 * and timer are static and shared by all callers. stopTimer clears the started flag, so the next
 * report builds a new timer.
 */
package cn.draritro.apm.datasdk;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import cn.draritro.apm.jarvis.hourglass.Hourglass;
import cn.draritro.apm.jarvis.log.JLog;
import cn.draritro.apm.vision.Avenger;
import cn.draritro.apm.wakanda.db.tables.DBTable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

public class DataSdk extends DataSdkBase {

	/**
	 * Set by the first report call that has a non-null context and kept for every later call;
	 * contexts passed to report after that are ignored.
	 */
	static Context context;
	static DataOutsideEntity lastEntity; // 保存最近一次的entity信息
	private static Hourglass timer;
	private static boolean timerStarted; // 定时器是否启动标记

	private static DBTable table;

	public static void init() {

	}

	/**
	 * 停止定时器
	 */
	public static void stopTimer() {
		if (timer != null) {
			timer.stop();
			timerStarted = false; // the next report starts it again
			JLog.d("datasdk", "Minute Alive Stop");
		}
	}

	/**
	 * 启动定时器
	 */
	private static synchronized void startTimer() {
		// The timer is only started after at least one entity has been cached by reportEvent.
		if (lastEntity == null) {
			return;
		}

		if (timerStarted) {
			return;
		}
		timerStarted = true;

		Hourglass.HourglassConfig config = new Hourglass.HourglassConfig();
		config.TIME_INTERVAL = 60000L; // 1分钟
		config.isStartTiming = false;

		timer = new Hourglass(System.currentTimeMillis() + "").setConfig(config).setCallback(new MinuteAliveCallback()).builder(); // 创建定时器
		timer.start();
	}

	public static void release() {
	}

	public static void flush() {
	}

	public static void clear() {
	}

	public static void report(Context ctx, DataOutsideEntity entity) {

		if (context == null) {
			if (ctx == null) {
				return;
			}

			context = ctx;
		}

		if (context == null) {
			throw new IllegalArgumentException("context不能为空");
		}

		if (entity == null) {
			throw new IllegalArgumentException("entity不能为空");
		}

		if (TextUtils.isEmpty(entity.pn)) {
			throw new IllegalArgumentException("DataOutsideEntity.pn不能为空");
		}

		// Enum.valueOf throws IllegalArgumentException when the upper-cased pn names no
		// DataOutsideEvent constant; reportEvent then writes that constant's lower-case name back
		// into pn.
		DataOutsideEvent event = DataOutsideEvent.valueOf(entity.pn.toUpperCase());

		reportEvent(context, entity, event);
	}

	/**
	 * 创建dbtable
	 * 
	 * @param context
	 * @param entity
	 * @return
	 */
	private static DBTable createTable(Context context, DataOutsideEntity entity) {
		String path = (String) Avenger.getInstance().getAvengerConfig().getLocalMap().get("DataSDK_Outside_Http_Path");
		if (TextUtils.isEmpty(path)) {
			throw new IllegalArgumentException("avenger_local_local.properties 未配置 DataSDK_Outside_Http_Path");
		}
		String tableName = entity.getClass().getSimpleName();
		List<String> pathList = null;
		// A value such as "a|b" is split so that the first path, "a", becomes the primary path and
		// the full list [a, b] is passed along; a single path leaves pathList null.
		if (path.contains("|")) {
			String[] paths = path.split("\\|");
			pathList = new ArrayList(Arrays.asList(paths));
			path = pathList.get(0);
		}
		return DataSdkBase.createDBTable(context, path, tableName, false, pathList);
	}

	/**
	 * 
	 * 单入口上报数据
	 */
	public static void reportEvent(Context context, DataOutsideEntity entity, DataOutsideEvent event) {
		if (context == null) {
			throw new IllegalArgumentException("context不能为空");
		}
		if (entity == null) {
			throw new IllegalArgumentException("entity不能为空");
		}

		// When an event is given it overrides pn, so stored rows carry the event's lower-case name
		// whatever case the caller used.
		if (event != null) {
			entity.pn = event.toString().toLowerCase();
		}

		if (TextUtils.isEmpty(entity.pn)) {
			throw new IllegalArgumentException("DataOutsideEntity.pn不能为空");
		}

		// 过滤数据
		DataOutsideEntity newEntity = DataOutsideEntity.filterData(context, entity);
		Log.d("datasdk", "entity = " + newEntity.toString());

		// 缓存最近一次上报的数据实体
		lastEntity = newEntity;

		// 启动定时器
		startTimer();

		// 转换数据到json
		JSONObject entityJsonObject = newEntity.entityParamToJSONObject();
		if (entityJsonObject == null) {
			throw new IllegalArgumentException("entity to jsonObject不能为空");
		}

		// The table is created once, named after the first entity's class, and reused for every
		// later entity. Created under the class lock, so concurrent first reports share one.
		synchronized (DataSdk.class) {
			if (table == null) {
				table = createTable(context, newEntity);
			}
		}
		table.insert(entityJsonObject.toString(), newEntity.pn);
	}

}
