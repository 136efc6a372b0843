/*
 * Collects SDK, channel, login, device and optional role values into a DataInsideEntity and posts
 * it through DataSdkPluginSdk.postDomesticDataV2. The two short reportEvent overloads pass -1 and
 * null to the five-argument one for the parts they omit. The entity is built and posted in a task
 * handed to K3ThreadManager, so the caller returns first. Every shared value (CommonParamMap,
 * FuseSdkImpl, CommonBackLoginInfo, K3MsaHandler) is read when the task runs, not when reportEvent
 * was called.
 */
package cn.draritro.gamesdk.fuse.util;

import android.content.Context;
import android.text.TextUtils;

import cn.draritro.apm.datasdk.DataInsideEntity;
import cn.draritro.apm.datasdk.DataInsideEvent;
import cn.draritro.apm.datasdk.DataSdkPluginSdk;
import cn.draritro.component.tools.log.K3Logger;
import cn.draritro.component.tools.msa.K3MsaHandler;
import cn.draritro.component.tools.thread.K3ThreadManager;
import cn.draritro.gamesdk.base.entity.CommonBackLoginInfo;
import cn.draritro.gamesdk.base.entity.CommonParamMap;
import cn.draritro.gamesdk.base.entity.KKKGameRoleData;
import cn.draritro.gamesdk.base.util.MetaDataUtil;
import cn.draritro.gamesdk.fuse.FuseSdkImpl;

public class DataReporter {
    /**
     * With -1 and two nulls, the full overload skips opt_type, user_privacy_version and every role
     * field.
     */
    public static void reportEvent(final Context context, DataInsideEvent event) {
        reportEvent(context, event, -1, null, null);
    }
    /**
     * Adds the role fields when kkkGameRoleData is non-null; opt_type and user_privacy_version
     * stay unset.
     */
    public static void reportEvent(final Context context, DataInsideEvent event, KKKGameRoleData kkkGameRoleData) {
        reportEvent(context, event, -1, null, kkkGameRoleData);
    }

    /**
     * opt_type is -1 when absent, and version may be null or empty; in each case its field is
     * skipped. The task captures the context and role data and uses them later on another thread,
     * so they must still be usable then.
     */
    public static void reportEvent(final Context context, final DataInsideEvent event, final int opt_type, final String version, final KKKGameRoleData kkkGameRoleData) {
        // Concatenation turns the event into text before lowercasing, so a null event becomes
        // "null" rather than throwing, and an event that prints as SDK_PRIVACY becomes
        // "sdk_privacy".
        final String eventName = (event + "").toLowerCase();
        K3Logger.d("apm onEvent: " + eventName + " on new thread running");
        K3ThreadManager.get().execute(new Runnable() {
            @Override
            public void run() {
                DataInsideEntity dataInsideEntity;
                // Only the sdk_privacy event builds its entity without the context; every other
                // event uses the context constructor.
                if ("sdk_privacy".equals(eventName)) {
                    dataInsideEntity = new DataInsideEntity();
                }else {
                    //打点参数
                    dataInsideEntity = new DataInsideEntity(context);
                }
                //打点事件
                dataInsideEntity.pn = eventName;
                //必填有 游戏id 设备id utma
                dataInsideEntity.game_id = MetaDataUtil.getGameId(context);
                // Before init puts them, CommonParamMap answers "" for both keys.
                dataInsideEntity.device_uuid = CommonParamMap.get("device_uuid").toString();
                dataInsideEntity.utma = CommonParamMap.get("utma").toString();

                //渠道包信息 有渠道名称 渠道id 渠道号 三k包包名 用户id
                //渠道信息
                if (FuseSdkImpl.getInstance().getChannelName() != null) {
                    dataInsideEntity.channel = FuseSdkImpl.getInstance().getChannelName();
                }
                // Appending "" turns whatever getChanleId returns into text, e.g. 12 becomes "12".
                dataInsideEntity.from_id = MetaDataUtil.getChanleId(context) + "";
                if (FuseSdkImpl.getInstance().getChannelVersion() != null) {
                    dataInsideEntity.platform_version = FuseSdkImpl.getInstance().getChannelVersion();
                }
                dataInsideEntity.version = "10.5.0";
                dataInsideEntity.package_id = MetaDataUtil.get3kPackageId(context);
                //用户信息
                if (CommonBackLoginInfo.getInstance().userId != null) {
                    dataInsideEntity.user_id = CommonBackLoginInfo.getInstance().userId;
                } else {
                    dataInsideEntity.user_id = "";
                }
                if (CommonBackLoginInfo.getInstance().guid != null) {
                    dataInsideEntity.guid = CommonBackLoginInfo.getInstance().guid;
                } else {
                    dataInsideEntity.guid = "";
                }
                if (K3MsaHandler.Companion.getOaid() != null) {
                    dataInsideEntity.oaid = K3MsaHandler.Companion.getOaid();
                }
                // reg_type is copied without a null check.
                dataInsideEntity.reg_type = CommonBackLoginInfo.getInstance().reg_type;
                // -1 is the sentinel for no opt_type; any other value is sent as text, e.g. 3
                // becomes "3".
                if (opt_type != -1) {
                    dataInsideEntity.opt_type = opt_type + "";
                }
                if (!TextUtils.isEmpty(version)) {
                    dataInsideEntity.user_privacy_version = version;
                }
                // The seven role fields are copied together; with null role data none of them is
                // touched.
                if (kkkGameRoleData != null) {
                    dataInsideEntity.role_id = kkkGameRoleData.getRoleId();
                    dataInsideEntity.role_level = kkkGameRoleData.getRoleLevel();
                    dataInsideEntity.role_name = kkkGameRoleData.getRoleName();
                    dataInsideEntity.vip_level = kkkGameRoleData.getVipLevel();
                    dataInsideEntity.balance = kkkGameRoleData.getUserMoney();
                    dataInsideEntity.server_id = kkkGameRoleData.getServerId();
                    dataInsideEntity.server_name = kkkGameRoleData.getServerName();
                }

                //    传给k3打点的
                try {
                    DataSdkPluginSdk.getInstance().postDomesticDataV2(context, dataInsideEntity);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
