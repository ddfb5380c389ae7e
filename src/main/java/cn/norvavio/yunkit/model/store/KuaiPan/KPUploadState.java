/*
 * Holds the resumable state of a block upload (a byte offset, an upload id and an ordered list of
 * commit metas) and round-trips it through a JSON string. The meta list is created only when the
 * first meta is added. So a state with no metas reports null from getCommitMetas, false from
 * hasCommitMetas and 0 from the count.
 */
package cn.norvavio.yunkit.model.store.KuaiPan;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KPUploadState {
    private long offset = 0;
    private String upload_id = null;
    private ArrayList<String> commit_metas = null;

    public void setOffset(long offset) {
        this.offset = offset;
    }

    public void setUploadId(String upload_id) {
        this.upload_id = upload_id;
    }

    public void addCommitMeta(String commit_meta) {
        if (commit_metas == null) {
            commit_metas = new ArrayList<String>();
        }
        commit_metas.add(commit_meta);
    }

    public long getOffset() {
        return offset;
    }

    public String getUploadId() {
        return upload_id;
    }

    public String[] getCommitMetas() {
        if (commit_metas == null) {
            return null;
        }
        String[] metas = new String[commit_metas.size()];
        return commit_metas.toArray(metas);
    }

    public boolean hasCommitMetas() {
        return commit_metas != null && !commit_metas.isEmpty();
    }

    public int getCommitMetasCount() {
        if (commit_metas != null) {
            return commit_metas.size();
        } else {
            return 0;
        }
    }

    /**
     * org.json drops a key whose value is null, so a null upload id is left out and comes back
     * from fromJson as an empty string. A JSONException here is swallowed, returning whatever was
     * put so far.
     */
    public String toJson() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("offset", offset);
            obj.put("upload_id", upload_id);
            if (commit_metas != null) {
                obj.put("commit_metas", new JSONArray(commit_metas));
            }
        } catch (JSONException e) {
        }
        return obj.toString();
    }

    /**
     * offset is required, while a missing or empty commit_metas array leaves the meta list null.
     */
    public static KPUploadState fromJson(String line) throws JSONException {
        KPUploadState state = new KPUploadState();
        JSONObject obj = new JSONObject(line);
        state.setOffset(obj.getLong("offset"));
        String uploadId = obj.optString("upload_id");
        state.setUploadId(uploadId);
        JSONArray commitMetas = obj.optJSONArray("commit_metas");
        if (commitMetas != null) {
            for (int i = 0; i < commitMetas.length(); i++) {
                state.addCommitMeta(commitMetas.getString(i));
            }
        }
        return state;
    }
}
