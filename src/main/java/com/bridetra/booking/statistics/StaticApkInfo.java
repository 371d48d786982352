/*
 * Collects the facts of one game package install and renders them as a four-key JSON object
 * through toString. Callers set the fields with the setters and then call toString once; any
 * setter that is never called leaves its string field as "" and installType as INSTALLTYPE_EMPTY.
 */
package com.bridetra.booking.statistics;

import org.json.JSONException;
import org.json.JSONObject;

/** 游戏包信息埋点，toString() 的 JSON 作为 msg 上报 */
public class StaticApkInfo {
    public static final int INSTALLTYPE_EMPTY = 0;

    private int installType;
    private String cacheFileDate = "";
    private String pkgName = "";
    private String channel = "";

    public void setInstallType(int installType) { this.installType = installType; }
    public void setCacheFileDate(String cacheFileDate) { this.cacheFileDate = cacheFileDate; }
    public void setPkgName(String pkgName) { this.pkgName = pkgName; }
    public void setChannel(String channel) { this.channel = channel; }

    @Override
    public String toString() {
        JSONObject json = new JSONObject();
        try {
            json.put("installType", installType);
            // A setter may store null, so each string is mapped back to "" here; the JSON
            // therefore always has all four keys with string values.
            json.put("cacheFileDate", cacheFileDate == null ? "" : cacheFileDate);
            json.put("pkgName", pkgName == null ? "" : pkgName);
            json.put("channel", channel == null ? "" : channel);
        } catch (JSONException e) {
            // On a JSONException the keys put so far are kept and that partial JSON is still
            // returned.
            e.printStackTrace();
        }
        return json.toString();
    }
}
