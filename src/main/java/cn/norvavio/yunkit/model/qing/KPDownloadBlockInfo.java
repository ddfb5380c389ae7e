/*
 * Holds one block's size, sha1 and URL list. fromJsonObject reads these from a JSON block entry,
 * while the constructor takes the values directly.
 */
package cn.norvavio.yunkit.model.qing;

import cn.norvavio.yunkit.model.YunData;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One block of a block download: its size, its sha1 and the URLs it can be read from.
 */
public class KPDownloadBlockInfo extends YunData {

    @Expose
    @SerializedName("size")
    public final long size;

    @Expose
    @SerializedName("sha1")
    public final String sha1;

    @Expose
    @SerializedName("urls")
    public final ArrayList<String> urls;

    public KPDownloadBlockInfo(long size, String sha1, ArrayList<String> urls) {
        // The values come from arguments, not from an object, so the base class gets EMPTY_JSON.
        super(EMPTY_JSON);
        this.size = size;
        this.sha1 = sha1;
        this.urls = urls;
    }

    public static KPDownloadBlockInfo fromJsonObject(JSONObject json) throws JSONException {
        // getJSONArray throws on a missing "urls", just as getLong and getString do for "size" and
        // "sha1", so all three keys are required.
        JSONArray array = json.getJSONArray("urls");
        ArrayList<String> urls = new ArrayList<String>(array.length());
        for (int i = 0; i < array.length(); i++) {
            urls.add(array.getString(i));
        }
        // The URL list keeps the order of the JSON array, so a caller can try the URLs in that
        // order.
        return new KPDownloadBlockInfo(json.getLong("size"), json.getString("sha1"), urls);
    }
}
