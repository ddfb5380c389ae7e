/*
 * Turns one full-text search hit into a roaming record, keeping the first highlighted snippet of
 * the file's content and of its name next to the usual file fields. fromJsonObject filters hits
 * first. It drops folders and, when an extension list is given, files whose lowercase extension is
 * not in that list. It then maps the hit's fields onto the roaming constructor. Any parse failure
 * yields null, so callers treat null as a hit to skip.
 */
package cn.norvavio.yunkit.model.v3;

import cn.norvavio.yunkit.model.qing.JSONParam;
import cn.norvavio.yunkit.model.qing.RoamingInfo;
import cn.norvavio.yunkit.util.TextUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FullTextRoamingInfo extends RoamingInfo {

    /**
     * First highlighted content fragment from the hit, or an empty string when the hit has none.
     */
    public final String contains_key_file_content;

    /**
     * First highlighted file-name fragment, or an empty string when the hit has none.
     */
    public final String contains_key_file_name;

    public FullTextRoamingInfo(String roamingid, String fileid, String app_type, String operation, String name, String original_device_id, String original_device_name, String original_device_type, String current_device_id,
                               String current_device_name, String current_device_type, long ctime, long collection_time, long file_ctime, String status, String path, long size,
                               String userid, boolean is_tmp, String file_src, String moved_to_group, JSONParam external, boolean is_deleted,
                               long mtime, String contains_key_file_content, String contains_key_file_name) {
        super("", roamingid, fileid, app_type, operation, name, original_device_id, original_device_name, original_device_type, current_device_id, current_device_name, current_device_type, ctime, collection_time, file_ctime, status, path, size, userid, is_tmp, file_src, moved_to_group, external, is_deleted, mtime);
        this.contains_key_file_content = contains_key_file_content;
        this.contains_key_file_name = contains_key_file_name;
    }

    /**
     * Requires fname, creator, id, ctime, path, fsize, deleted and mtime; a missing one throws
     * inside the try and the hit becomes null, while ftype and highlight are optional.
     */
    public static FullTextRoamingInfo fromJsonObject(JSONObject jsonObject, String[] otlExtensions) {
        try {
            String name = jsonObject.getString("fname");

            // Lowercased on the file side only: for Report.DOCX the type is docx, which matches a
            // list entry docx but not DOCX or .docx.
            String extType = getExtType(name).toLowerCase();
            // A missing ftype is ignored, so such a hit is treated as a file rather than a folder.
            try {
                String ftype = jsonObject.getString("ftype");
                if ("folder".equals(ftype)) {
                    return null;
                }
            } catch (Exception e) {
            }

            // A null or empty extension list turns filtering off and every non-folder hit passes.
            if (otlExtensions != null && otlExtensions.length > 0) {
                boolean match = false;
                for (String otlExt : otlExtensions) {
                    if (otlExt.equals(extType)) {
                        match = true;
                        break;
                    }
                }
                if (!match) {
                    return null;
                }
            }

            String contains_key_file_content = "";
            String contains_key_file_name = "";
            JSONObject creatorobj = jsonObject.getJSONObject("creator");
            JSONObject highlightjobj = null;
            try {
                highlightjobj = jsonObject.getJSONObject("highlight");
            } catch (JSONException e) {
            }
            if (highlightjobj != null) {
                JSONArray filecontentarray = null;
                try {
                    filecontentarray = highlightjobj.getJSONArray("file_content");
                } catch (JSONException e) {
                }
                JSONArray filenamearray = null;
                try {
                    filenamearray = highlightjobj.getJSONArray("file_name");
                } catch (JSONException e) {
                }

                // Only the first fragment of each highlight array is kept; any later fragments are
                // dropped.
                if (filecontentarray != null && filecontentarray.length() > 0) {
                    contains_key_file_content = filecontentarray.getString(0);
                }

                if (filenamearray != null && filenamearray.length() > 0) {
                    contains_key_file_name = filenamearray.getString(0);
                }
            }
            // The numeric id becomes the file id as a decimal string, and the creator's numeric id
            // likewise becomes the user id string.
            long fileId = jsonObject.getLong("id");
            // ctime fills both ctime and file_ctime, and path fills both path and file_src.
            // mtime is the hit's mtime times 1000, e.g. mtime 5 gives 5000.
            return new FullTextRoamingInfo("", fileId + "", null, "", name, "", "", "", "", "",
                    "", jsonObject.getLong("ctime"), 0, jsonObject.getLong("ctime"), "", jsonObject.getString("path"), jsonObject.getLong("fsize"),
                    (creatorobj != null ? (creatorobj.getLong("id")) : "") + "", false, jsonObject.getString("path"), "",
                    null, jsonObject.getBoolean("deleted"), jsonObject.getLong("mtime") * 1000L, contains_key_file_content, contains_key_file_name);
        } catch (Exception e) {
            // Every failure, including a missing required key, is printed and reported as null
            // rather than thrown to the caller.
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns the text after the last dot: archive.tar.gz gives gz, .bashrc gives bashrc, and
     * README or name. give an empty string, as does an empty name.
     */
    private static String getExtType(String fileName) {
        if (TextUtil.isEmpty(fileName)) {
            return "";
        }
        int index = fileName.lastIndexOf(".");
        if (index == -1) {
            return "";
        }
        return fileName.substring(index + 1);
    }
}
