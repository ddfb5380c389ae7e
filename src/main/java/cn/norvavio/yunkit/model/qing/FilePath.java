/*
 * Turns an ordered "path" array of {fname, fileid} entries into a backslash-joined path. It also
 * builds a lookup from each path prefix to that entry's fileid.
 */
package cn.norvavio.yunkit.model.qing;

import cn.norvavio.yunkit.model.YunData;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FilePath extends YunData {
    private static final long serialVersionUID = -6236844660408821891L;

    /**
     * Keys for intermediate entries end in a backslash; the key for the last entry does not.
     */
    private Map<String, String> mPathAndFileidMap;

    @Expose
    @SerializedName("path")
    private final String path;

    public FilePath(JSONObject json) throws JSONException {
        super(json);
        mPathAndFileidMap = new HashMap<>();
        JSONArray array = json.getJSONArray("path");
        StringBuilder sb = new StringBuilder();
        String lastFileid = "";
        // For fnames a, b, c, the loop stores a\, a\b\ and a\b\c\. The block below rewrites the
        // last key to a\b\c, and path becomes a\b\c. A missing fileid maps to an empty string, and
        // an empty array leaves both path and the map empty.
        for (int i = 0, size = array.length(); i < size; ++i) {
            JSONObject obj = array.getJSONObject(i);
            String fname = obj.getString("fname");
            lastFileid = obj.optString("fileid");
            sb.append(fname).append('\\');
            mPathAndFileidMap.put(sb.toString(), obj.optString("fileid"));
        }
        // the full path is stored without its trailing separator
        if (!mPathAndFileidMap.isEmpty()) {
            mPathAndFileidMap.remove(sb.toString());
            mPathAndFileidMap.put(sb.deleteCharAt(sb.length() - 1).toString(), lastFileid);
        }
        path = sb.toString();
    }

    public String getFilePath() {
        return path;
    }
    
    /**
     * Returns null for any string that is not a stored key, including a folder prefix given
     * without its trailing backslash.
     */
    public String getFileidByFilePath(String filePath) {
        return mPathAndFileidMap.get(filePath);
    }

    public static FilePath fromJsonObject(JSONObject json) throws JSONException {
        return new FilePath(json);
    }
}
