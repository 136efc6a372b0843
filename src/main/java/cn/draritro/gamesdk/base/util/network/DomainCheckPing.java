/*
 * Holds one checked domain with its category and reachability. Lists of these convert to and from
 * a JSON array of objects with type, domain and usable keys, so getByJson(toJson(list)) rebuilds
 * the same entries when each domain is non-null. DomainsCheckUtils creates one per pinged domain.
 */
package cn.draritro.gamesdk.base.util.network;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 一个域名的检测结果
 */
public class DomainCheckPing {

    private final DomainsCheckEnum domainType;
    public final String domain;
    /**
     * The only mutable field; type and domain are fixed at construction.
     */
    public boolean usable;

    public DomainCheckPing(DomainsCheckEnum domainType, String domain, boolean usable) {
        this.domainType = domainType;
        this.domain = domain;
        this.usable = usable;
    }

    public DomainsCheckEnum getDomainType() {
        return domainType;
    }

    /**
     * Parses what toJson wrote; null when the text is not such a list.
     */
    public static List<DomainCheckPing> getByJson(String json) {
        try {
            JSONArray array = new JSONArray(json);
            List<DomainCheckPing> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                // The type string must match an enum constant name exactly, case included, or
                // valueOf throws; for example 'gnpay' works and 'GNPAY' does not.
                list.add(new DomainCheckPing(DomainsCheckEnum.valueOf(item.getString("type")),
                        item.getString("domain"), item.getBoolean("usable")));
            }
            return list;
        } catch (JSONException | IllegalArgumentException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String toJson(List<DomainCheckPing> list) {
        JSONArray array = new JSONArray();
        try {
            for (DomainCheckPing ping : list) {
                JSONObject item = new JSONObject();
                // Stored by enum name, so renaming a DomainsCheckEnum constant makes earlier saved
                // JSON unreadable by getByJson.
                item.put("type", ping.domainType.name());
                item.put("domain", ping.domain);
                item.put("usable", ping.usable);
                array.put(item);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return array.toString();
    }

    @Override
    public String toString() {
        return domainType + " " + domain + " usable=" + usable;
    }
}
