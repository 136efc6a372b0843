/*
 * Holds the logged-in user's session in one shared static instance, plus any copies made with
 * copyNew. setLoginInfo copies every instance field by reflection. That lets copyNew snapshot a
 * session and lets reset restore defaults by copying from a fresh object. Three JSON builders turn
 * the session into the login payloads handed to the game, each taking user_id from cpUserId.
 */
package cn.draritro.gamesdk.base.entity;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * 融合登录信息：当前登录用户的会话数据（单例）
 * Java reads it through getInstance(), Kotlin through instance.
 */
public class CommonBackLoginInfo {

    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    public static final CommonBackLoginInfo instance = new CommonBackLoginInfo();

    public static CommonBackLoginInfo getInstance() {
        return instance;
    }

    public String userId = "";
    public String cpUserId = "";
    public String userName = "";
    public int statusCode;
    public boolean hasCheck;
    public int platformChanleId;
    public JSONObject sessionData;
    public boolean isChangeUser;
    public int loginRealNameCfgMode;
    public int loginRealNameCfgShowCount;
    public String ext = "";
    public int isSkipRealname;
    public int age;
    public String guid = "";
    public String authCode = "";
    public int isRegUser;
    public int isBindPhone;
    public String bindPhoneUrl = "";
    public JSONObject extChannelResp;
    public JSONObject cpExt;
    public int realname_enable;
    public int heartbeat_enable;
    public int heartbeat_interval;
    public String guest_limit_msg = "";
    public int real_name_status;
    public String teenager_info = "";
    public int agreementState;
    public int reg_type;
    public int sex;
    public String teenerModeName = "";
    public String login_real_name_close_msg = "";
    public boolean isLogined;
    public boolean checkUserOver;

    /**
     * 复制一份登录信息（存入登录栈）
     */
    public static CommonBackLoginInfo copyNew(CommonBackLoginInfo info) {
        CommonBackLoginInfo copy = new CommonBackLoginInfo();
        copy.setLoginInfo(info);
        return copy;
    }

    /**
     * 用另一份登录信息覆盖当前的全部字段
     */
    public void setLoginInfo(CommonBackLoginInfo info) {
        for (Field field : CommonBackLoginInfo.class.getDeclaredFields()) {
            // Static fields are skipped so the shared instance reference is never overwritten.
            if (Modifier.isStatic(field.getModifiers())) {
                continue;
            }
            try {
                // The fields are public, so no setAccessible is needed. The copy is by reference,
                // so a copy and its source share the same JSONObject in sessionData,
                // extChannelResp and cpExt. A null info makes field.get throw
                // NullPointerException, which is not caught here.
                field.set(this, field.get(info));
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 清空登录信息（注销、游戏登录失败）
     */
    public void reset() {
        // A fresh object carries the defaults (empty strings, zero ints, false booleans and null
        // JSONObjects), and these overwrite every field of this one.
        setLoginInfo(new CommonBackLoginInfo());
    }

    /**
     * 登录失败恢复上次用户前清空
     */
    public void release() {
        // Has the same effect as reset.
        reset();
    }

    /**
     * 旧登录模式回调给游戏的登录信息
     * In every form user_id is cpUserId: the id the game reports back in checkUserInfo and charge.
     */
    public String toJson() {
        JSONObject json = new JSONObject();
        try {
            // JSONObject.put removes the key when the value is null, so a string field set to null
            // is left out of the output rather than written as null.
            json.put("user_id", cpUserId);
            json.put("user_name", userName);
            json.put("guid", guid);
            json.put("is_reg_user", isRegUser);
            json.put("age", age);
            json.put("is_bind_phone", isBindPhone);
            json.put("platform_chanle_id", platformChanleId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    /**
     * 新登录模式回调给游戏的登录信息：游戏服务端凭 auth_code 验证登录
     */
    public String toJsonAuthCode() {
        JSONObject json = new JSONObject();
        try {
            json.put("user_id", cpUserId);
            json.put("auth_code", authCode);
            json.put("is_reg_user", isRegUser);
            json.put("age", age);
            // cpExt defaults to null, so after reset the result has no cp_ext key at all.
            json.put("cp_ext", cpExt);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    /**
     * 渠道241、242的登录回调格式：auth_code 加渠道服务端的原始返回
     */
    public String toJsonForJunhai() {
        JSONObject json = new JSONObject();
        try {
            json.put("user_id", cpUserId);
            json.put("user_name", userName);
            json.put("auth_code", authCode);
            json.put("ext_channel_resp", extChannelResp);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    @Override
    public String toString() {
        // Prints only some fields; sessionData and the JSON fields are left out.
        return "CommonBackLoginInfo{userId=" + userId + ", cpUserId=" + cpUserId + ", userName=" + userName
                + ", guid=" + guid + ", authCode=" + authCode + ", age=" + age + ", isLogined=" + isLogined
                + ", isChangeUser=" + isChangeUser + ", checkUserOver=" + checkUserOver + "}";
    }
}
