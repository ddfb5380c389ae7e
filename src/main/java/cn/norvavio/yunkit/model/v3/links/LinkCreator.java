/*
 * Parses a share link's creator (id, name, avatar and corpid) from JSON and hands the values to
 * the RoleBaseInfo constructor.
 */
package cn.norvavio.yunkit.model.v3.links;

import cn.norvavio.yunkit.model.v3.RoleBaseInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class LinkCreator extends RoleBaseInfo {

    private static final long serialVersionUID = 4881151237798620683L;

    /**
     * 构造函数
     *
     * @param id
     * @param name
     * @param avatar
     * @param corpid
     */
    public LinkCreator(long id, String name, String avatar, long corpid) {
        super(id, name, avatar, corpid);

    }

    public static LinkCreator fromJsonObject(JSONObject json)
            throws JSONException {
        if (json == null) {
            return null;
        }
        // A missing id or corpid becomes 0 and a missing name or avatar becomes an empty string,
        // while null input returns null.
        return new LinkCreator(json.optLong("id"), json.optString("name"),
                json.optString("avatar"), json.optLong("corpid"));

    }

}
