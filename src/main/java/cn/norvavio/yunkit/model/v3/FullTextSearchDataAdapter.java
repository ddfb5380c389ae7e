/*
 * Collects a full-text search response into a RoamingInfoV3, pairing the response's status string
 * with the hits that FullTextRoamingInfo accepts.
 */
package cn.norvavio.yunkit.model.v3;

import cn.norvavio.yunkit.model.YunData;
import cn.norvavio.yunkit.model.qing.RoamingInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FullTextSearchDataAdapter extends YunData {

    /**
     * Survives only if reading status throws; a result that exists but has no status key yields an
     * empty string instead.
     */
    private static final String DEFAULT_STATUS = "-1";

    private static final String STATUS_ROAMING_INFO = "-100";

    public static RoamingInfoV3 extractData(JSONObject result, String[] otlExtensions) {

        String fulltextStatus = DEFAULT_STATUS;
        ArrayList<RoamingInfo> fulltextRoamings = new ArrayList<>();

        try {
            fulltextStatus = result.optString("status");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A missing files array or a non-object entry ends the loop in the catch; hits added
        // before that point are kept, and hits that were rejected as null are left out.
        try {
            JSONArray files = result.getJSONArray("files");
            if (files != null && files.length() > 0) {
                for (int i = 0; i < files.length(); i++) {
                    FullTextRoamingInfo fullTextRoamingInfo = FullTextRoamingInfo.fromJsonObject(files.getJSONObject(i), otlExtensions);
                    if (fullTextRoamingInfo != null) {
                        fulltextRoamings.add(fullTextRoamingInfo);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        RoamingInfoV3 roamingInfoV3 = new RoamingInfoV3();
        roamingInfoV3.roamingInfos = fulltextRoamings;
        roamingInfoV3.fulltextStatus = fulltextStatus;
        return roamingInfoV3;
    }

}
