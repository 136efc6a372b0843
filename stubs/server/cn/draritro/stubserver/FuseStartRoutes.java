/*
 * Stand-in for the fusion platform server's start-up endpoints (README, "Stand-ins"): domain list
 * (its own loopback address for every domain), halt notice, privacy config, init config, the web
 * pages they name, and the event track endpoint.
 */
package cn.draritro.stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

class FuseStartRoutes {

    static void register(PlatformServer s) {
        FuseData d = s.fuse;
        String host = s.url();
        FuseData.Api domains = req -> {
            JSONArray self = new JSONArray().put(host);
            return FuseData.obj(
                    "domain", FuseData.obj("gnsdk_domain", self, "gnuser_domain", self, "gnpay_domain", self,
                            "ucenter_domain", self, "kpay_domain", self),
                    "cdn", FuseData.obj("halt_notice_url", new JSONArray().put(host + "/cdn/halt_notice"),
                            "news_url", new JSONArray().put(host + "/cdn/news")));
        };
        FuseData.api(s, "/domain/list", domains);
        FuseData.api(s, "/domain/list_backup", domains);
        FuseData.api(s, "/cdn/halt_notice", req -> d.haltStart == null ? null : FuseData.obj("halt_notice",
                FuseData.obj("start_time", d.haltStart, "end_time", d.haltEnd, "content", d.haltContent)));
        FuseData.api(s, "/cdn/news", req -> null);
        FuseData.api(s, "/sdk/privacy_cfg", req -> FuseData.obj(
                "privacy", FuseData.obj("enable", d.privacyEnable, "url", host + "/page/privacy", "version", d.privacyVersion),
                "term", FuseData.obj("person_url", host + "/page/person", "share_url", host + "/page/share")));
        FuseData.api(s, "/sdk/init", req -> {
            JSONObject common = req.getJSONObject("common");
            JSONObject union = FuseData.obj(
                    "tkid", "tk" + Integer.toHexString((common.optString("game_id") + "/" + common.optString("package_id")).hashCode()),
                    "privacy_cfg", FuseData.obj("game_cfg_url", host + "/page/agreement"),
                    "h5_cfg", FuseData.obj("game_url", host + "/page/h5game"),
                    "media_cfg", FuseData.obj("report_events", new JSONArray()),
                    "qq_group", FuseData.obj("secret", d.qqGroupSecret),
                    "announcement", d.announcement,
                    "update_cfg", d.updateCfg);
            JSONObject config = FuseData.obj("agreement", FuseData.obj("status", d.agreementStatus), "login_notice", d.loginNotice);
            return FuseData.obj("union", union, "config", config, "login_info", new JSONObject());
        });
        d.report(s, "/sdk/track");
        s.route("/page/", exchange -> PlatformServer.reply(exchange, 200,
                ("<html><body>" + exchange.getRequestURI() + "</body></html>").getBytes(StandardCharsets.UTF_8)));
    }
}
