/*
 * Turns the "fileinfos" array of a reply into FileInfo objects in array order, after passing the
 * whole object to YunData.
 */
package cn.norvavio.yunkit.model.qing;

import cn.norvavio.yunkit.model.YunData;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The list of FileInfo under "fileinfos"; a missing "fileinfos" gives an empty list.
 */
public class FileInfos extends YunData {

    public final ArrayList<FileInfo> fileInfos;

    public FileInfos(JSONObject json) throws JSONException {
        super(json);
        JSONArray array = json.optJSONArray("fileinfos");
        this.fileInfos = new ArrayList<FileInfo>(array == null ? 0 : array.length());
        // A null array stops the loop at once, so the list stays empty.
        for (int i = 0; array != null && i < array.length(); i++) {
            // Any element that is not an object throws JSONException and fails the whole parse.
            this.fileInfos.add(FileInfo.fromJsonObject(array.getJSONObject(i)));
        }
    }
}
