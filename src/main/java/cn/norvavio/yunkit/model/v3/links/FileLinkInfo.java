/*
 * Describes a file together with its share link, parsed in one pass by Gson rather than field by
 * field. fromJsonObject turns the org.json object back into text and lets Gson fill every @Expose
 * field, including the nested creator, modifier and link beans. LinkBean in turn holds its own
 * LinkCreatorBean. Fields absent from the JSON keep their Java defaults of 0, false or null.
 */
package cn.norvavio.yunkit.model.v3.links;

import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.json.JSONObject;

public class FileLinkInfo {

    @Expose
    @SerializedName("store")
    public int store;
    @Expose
    @SerializedName("storeid")
    public String storeid;
    @Expose
    @SerializedName("deleted")
    public boolean deleted;
    @Expose
    @SerializedName("groupid")
    public int groupid;
    @Expose
    @SerializedName("corpid")
    public int corpid;
    @Expose
    @SerializedName("id")
    public long id;
    @Expose
    @SerializedName("fname")
    public String fname;
    @Expose
    @SerializedName("fsha")
    public String fsha;
    @Expose
    @SerializedName("result")
    public String result;
    @Expose
    @SerializedName("fver")
    public int fver;
    /**
     * ctime, mtime and the other int fields must fit in an int. A larger number makes Gson fail,
     * and then the whole object comes back null.
     */
    @Expose
    @SerializedName("fsize")
    public long fsize;
    @Expose
    @SerializedName("parentid")
    public int parentid;
    @Expose
    @SerializedName("ftype")
    public String ftype;
    /**
     * Unlike EventsInfo, which stores ctime and mtime as long, these are int and fall under the
     * range rule noted above fsize.
     */
    @Expose
    @SerializedName("ctime")
    public int ctime;
    @Expose
    @SerializedName("mtime")
    public int mtime;
    @Expose
    @SerializedName("creator")
    public CreatorBean creator;
    @Expose
    @SerializedName("modifier")
    public ModifierBean modifier;
    @Expose
    @SerializedName("link")
    public LinkBean link;
    @Expose
    @SerializedName("user_permission")
    public String user_permission;

    /**
     * Returns null both for null input and for any parsing failure, so a null result does not say
     * which of the two happened. On failure the stack trace is printed.
     */
    public static FileLinkInfo fromJsonObject(JSONObject json) {
        if (json == null) {
            return null;
        }
        try {
            // excludeFieldsWithoutExposeAnnotation also applies inside the nested beans, so a
            // field added anywhere here without @Expose stays at its default. A new Gson instance
            // is built on every call.
            return new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().fromJson(json.toString(), FileLinkInfo.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * CreatorBean, ModifierBean and LinkCreatorBean carry the same four fields but are separate
     * classes, and the same Gson call fills all of them.
     */
    public static class CreatorBean {

        @Expose
        @SerializedName("id")
        public int id;
        @Expose
        @SerializedName("corpid")
        public int corpid;
        @Expose
        @SerializedName("name")
        public String name;
        @Expose
        @SerializedName("avatar")
        public String avatar;
    }

    public static class ModifierBean {

        @Expose
        @SerializedName("id")
        public int id;
        @Expose
        @SerializedName("corpid")
        public int corpid;
        @Expose
        @SerializedName("name")
        public String name;
        @Expose
        @SerializedName("avatar")
        public String avatar;
    }

    /**
     * Carries the same keys as LinkInfo plus ctime. However, it declares userid, clicked, groupid,
     * expire_period and expire_time as int where LinkInfo uses long, so values here are bounded by
     * the int range.
     */
    public static class LinkBean {

        @Expose
        @SerializedName("sid")
        public String sid;
        @Expose
        @SerializedName("fileid")
        public long fileid;
        @Expose
        @SerializedName("userid")
        public int userid;
        @Expose
        @SerializedName("chkcode")
        public String chkcode;
        @Expose
        @SerializedName("clicked")
        public int clicked;
        @Expose
        @SerializedName("groupid")
        public int groupid;
        @Expose
        @SerializedName("status")
        public String status;
        @Expose
        @SerializedName("ranges")
        public String ranges;
        @Expose
        @SerializedName("permission")
        public String permission;
        @Expose
        @SerializedName("expire_period")
        public int expire_period;
        @Expose
        @SerializedName("expire_time")
        public int expire_time;
        @Expose
        @SerializedName("creator")
        public LinkCreatorBean creator;
        @Expose
        @SerializedName("ctime")
        public int ctime;

        public static class LinkCreatorBean {

            @Expose
            @SerializedName("id")
            public int id;
            @Expose
            @SerializedName("corpid")
            public int corpid;
            @Expose
            @SerializedName("name")
            public String name;
            @Expose
            @SerializedName("avatar")
            public String avatar;
        }
    }
}
