/*
 * Tracks a QiNiu chunked upload: the byte offset reached, the last context and next host, and
 * every context collected so far. It converts this to and from JSON for the on-disk config. The
 * context list is created in the constructor and so is never null.
 */
package cn.norvavio.yunkit.model.store.QiNiu;

import cn.norvavio.yunkit.util.Util;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QiNiuUploadState {
    private long offset = 0;
    private String lastCtx;
    private String nextHost;
    private List<String> ctxs;

    public QiNiuUploadState() {
        this.ctxs = new ArrayList<String>();
    }

    public void setOffset(long offset) {
        this.offset = offset;
    }

    public void setLastCtx(String ctx) {
        this.lastCtx = ctx;
    }

    public void addCtx(String ctx) {
        this.ctxs.add(ctx);
    }

    public void setNextHost(String nextHost) {
        this.nextHost = nextHost;
    }

    public long getOffset() {
        return offset;
    }

    /**
     * Passes the contexts, in insertion order, to Util.join with a comma separator.
     */
    public String getCtxs() {
        return Util.join(',', ctxs.toArray(new String[]{}));
    }

    public String getLastCtx() {
        return lastCtx;
    }

    public String getNextHost() {
        return nextHost;
    }

    /**
     * org.json drops a null lastCtx or nextHost from the object, and fromJson then reads the
     * missing key back as an empty string.
     */
    public String toJson() throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("offset", offset);
        obj.put("lastCtx", lastCtx);
        obj.put("nextHost", nextHost);
        obj.put("ctxs", new JSONArray(ctxs));
        return obj.toString();
    }

    public static QiNiuUploadState fromJson(String line) throws JSONException {
        QiNiuUploadState state = new QiNiuUploadState();
        JSONObject obj = new JSONObject(line);
        // offset and ctxs are required and throw if absent; a missing lastCtx or nextHost becomes
        // "".
        state.setOffset(obj.getLong("offset"));
        state.setLastCtx(obj.optString("lastCtx"));
        state.setNextHost(obj.optString("nextHost"));
        JSONArray ctxs = obj.getJSONArray("ctxs");
        for (int i = 0; i < ctxs.length(); i++) {
            state.addCtx(ctxs.getString(i));
        }
        return state;
    }
}
