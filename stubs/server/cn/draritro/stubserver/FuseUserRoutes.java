/*
 * Stand-in for the fusion platform server's user endpoints (README, "Stand-ins"): login (user ids
 * numbered per channel openid), role report, online time, real name (checks the id number and
 * derives age and sex from it, kept for the user), parent mode password, GM pages, share report.
 */
package cn.draritro.stubserver;

import org.json.JSONObject;

import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.time.format.ResolverStyle;

class FuseUserRoutes {

    static void register(PlatformServer s) {
        FuseData d = s.fuse;
        String host = s.url();
        FuseData.api(s, "/user/login", req -> {
            JSONObject ext = req.optJSONObject("ext_channel");
            String openid = ext != null && ext.has("openid") ? ext.getString("openid") : req.optString("user_id");
            if (openid.isEmpty()) throw new FuseData.Fail(4001, "缺少渠道用户信息");
            FuseData.User u;
            synchronized (d) {
                u = d.usersByOpenid.get(openid);
                if (u == null) {
                    u = new FuseData.User();
                    u.openid = openid;
                    u.userId = String.valueOf(10001 + d.usersByOpenid.size());
                    d.usersByOpenid.put(openid, u);
                    d.usersById.put(u.userId, u);
                }
                u.logins++;
            }
            JSONObject data = FuseData.obj("user_id", u.userId, "cp_user_id", "cp" + u.userId,
                    "guid", "g" + Integer.toHexString(openid.hashCode()), "auth_code", "ac" + u.userId + "-" + u.logins,
                    "is_reg_user", u.logins == 1 ? 1 : 0, "is_bind_phone", d.bindPhone, "age", u.age,
                    "real_name_status", u.idNumber != null ? 1 : 0, "addiction_cfg", d.addictionCfg,
                    "ext_channel_resp", FuseData.obj("openid", openid)).putOpt("cp_ext", d.cpExt);
            return d.teenagerInfo == null ? data : data.put("teenager_info", d.teenagerInfo);
        });
        d.report(s, "/sdk/role");
        d.report(s, "/sdk/share");
        FuseData.api(s, "/sdk/online_time", req -> {
            d.reports.add("/sdk/online_time " + req);
            return FuseData.obj("addiction_cfg", d.onlineAddiction);
        });
        // The real name is checked here only by the id's form, check digit and birth date, not
        // against any register; age is whole years from that date to today, and sex comes from the
        // 17th character, odd giving 1 and even 2.
        FuseData.api(s, "/user/real_name", req -> {
            FuseData.User u = user(d, req);
            String name = req.optString("real_name").trim(), id = req.optString("id_number").trim().toUpperCase();
            LocalDate birth = birthDate(id);
            if (name.isEmpty() || birth == null) throw new FuseData.Fail(4002, "姓名或身份证号码不正确");
            synchronized (d) {
                u.realName = name;
                u.idNumber = id;
                u.age = Period.between(birth, LocalDate.now()).getYears();
                u.sex = (id.charAt(16) - '0') % 2 == 1 ? 1 : 2;
            }
            boolean intercept = d.interceptMinors && u.age < 18;
            return FuseData.obj("age", u.age, "sex", u.sex, "real_name_status", 1, "real_name_msg", "实名认证成功",
                    "addiction_cfg", FuseData.obj("is_intercept_login", intercept ? 1 : 0,
                            "intercept_msg", intercept ? "未成年人当前时段不能进入游戏" : ""));
        });
        FuseData.api(s, "/user/parent_mode", req -> {
            FuseData.User u = user(d, req);
            String password = req.optString("password");
            synchronized (d) {
                if (req.optInt("opt_type") == 1 || u.parentPassword == null) {
                    u.parentPassword = password;
                } else if (!password.equals(u.parentPassword)) {
                    throw new FuseData.Fail(4005, "密码错误");
                } else {
                    u.parentPassword = null;
                }
            }
            return FuseData.obj("opt_type", req.optInt("opt_type"));
        });
        FuseData.api(s, "/sdk/gm_url", req -> FuseData.obj("gm_url", host + "/page/gm?role_id=" + req.optString("role_id")
                + "&server_id=" + req.optString("server_id")));
        FuseData.api(s, "/sdk/real_name_gm_url", req -> FuseData.obj("gm_url", host + "/page/gm_real_name?user_id="
                + req.optString("user_id")));
    }

    private static FuseData.User user(FuseData d, JSONObject req) throws FuseData.Fail {
        FuseData.User u = d.user(req.optString("user_id"));
        if (u == null) throw new FuseData.Fail(4004, "用户不存在");
        return u;
    }

    /** The birth date of an 18-digit id number with a valid check digit, else null. */
    static LocalDate birthDate(String id) {
        if (!id.matches("\\d{17}[\\dX]")) return null;
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) sum += (id.charAt(i) - '0') * weights[i];
        if ("10X98765432".charAt(sum % 11) != id.charAt(17)) return null;
        try {
            LocalDate birth = LocalDate.parse(id.substring(6, 14),
                    DateTimeFormatter.ofPattern("uuuuMMdd").withResolverStyle(ResolverStyle.STRICT));
            return birth.isAfter(LocalDate.now()) ? null : birth;
        } catch (RuntimeException e) {
            return null;
        }
    }
}
