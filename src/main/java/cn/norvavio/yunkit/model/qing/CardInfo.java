/*
 * Immutable card model, built either field by field or from a JSON object. The JSON constructor
 * first unwraps an optional "card" object and reads the actions list. It then parses the optional
 * file, note and last_remark sub-objects through their own fromJsonObject methods, leaving each
 * null when absent or empty. Finally it reads the required scalar fields and the creator and
 * editor users. The superclass always receives the object that was passed in, not the unwrapped
 * card, and any missing required key stops construction with JSONException.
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
 * 卡片信息
 */
public class CardInfo extends YunData {
    private static final long serialVersionUID = -859085299640369620L;

    @Expose
    @SerializedName("creator")
    public final QingUserInfo creator;

    @Expose
    @SerializedName("title")
    public final String title;

    @Expose
    @SerializedName("target_id")
    public final String target_id;

    @Expose
    @SerializedName("detail")
    public final String detail;

    @Expose
    @SerializedName("ctype")
    public final String ctype;

    @Expose
    @SerializedName("id")
    public final String id;

    @Expose
    @SerializedName("display")
    public final String display;

    @Expose
    @SerializedName("istop")
    public final String istop;

    @Expose
    @SerializedName("editor")
    public final QingUserInfo editor;

    @Expose
    @SerializedName("file")
    public final CardFileInfo file;

    @Expose
    @SerializedName("mtime")
    public final long mtime;

    @Expose
    @SerializedName("remarkcount")
    public final long remarkcount;

    @Expose
    @SerializedName("group_disabled")
    public final String group_disabled;

    @Expose
    @SerializedName("groupid")
    public final String groupid;

    @Expose
    @SerializedName("actions")
    public final ArrayList<String> actions;

    @Expose
    @SerializedName("icon")
    public final String icon;

    @Expose
    @SerializedName("note")
    public final NoteInfo note;

    @Expose
    @SerializedName("last_remark")
    public final RemarkInfo last_remark;

    /**
     * The superclass gets EMPTY_JSON. The actions list and the nested objects are stored as given.
     */
    public CardInfo(QingUserInfo creator, String title, String target_id, String detail, String ctype, String id, String display, String istop, QingUserInfo editor,
            CardFileInfo file, long mtime, long remarkcount, String group_disabled, String groupid, ArrayList<String> actions, String icon, NoteInfo note,
            RemarkInfo last_remark) {
        super(YunData.EMPTY_JSON);

        this.creator = creator;
        this.title = title;
        this.target_id = target_id;
        this.detail = detail;
        this.ctype = ctype;
        this.id = id;
        this.display = display;
        this.istop = istop;
        this.editor = editor;
        this.file = file;
        this.mtime = mtime;
        this.remarkcount = remarkcount;
        this.group_disabled = group_disabled;
        this.groupid = groupid;
        this.actions = actions;
        this.icon = icon;
        this.note = note;
        this.last_remark = last_remark;
    }

    public CardInfo(JSONObject json) throws JSONException {
        super(json);
        // Accepts both {"card": {...}} and a bare card object. After this line, json points at the
        // card fields.
        JSONObject jsonObj = json.optJSONObject("card");
        if (jsonObj != null) {
            json = jsonObj;
        }
        //解析卡片actions字段
        JSONArray jsonArray = json.getJSONArray("actions");
        ArrayList<String> actions = new ArrayList<String>(jsonArray.length());
        for (int i = 0; i < jsonArray.length(); ++i) {
            actions.add(jsonArray.getString(i));
        }
        //解析卡片file扩展字段信息
        CardFileInfo cardFile;
        JSONObject jsonObject = json.optJSONObject("file");
        // An empty {} counts as absent, so the card gets a null file instead of failing on missing
        // file keys.
        if (jsonObject != null && jsonObject.length() > 0) {
            cardFile = CardFileInfo.fromJsonObject(json.optJSONObject("file"));
        } else {
            cardFile = null;
        }
        //解析卡片note扩展字段信息
        NoteInfo cardNote;
        jsonObject = json.optJSONObject("note");
        // Uses the same absent-or-empty rule as file: a missing or {} note leaves the field null.
        if (jsonObject != null && jsonObject.length() > 0) {
            cardNote = NoteInfo.fromJsonObject(json.optJSONObject("note"));
        } else {
            cardNote = null;
        }
        //解析卡片last_remark扩展字段信息
        RemarkInfo cardLastRemark;
        jsonObject = json.optJSONObject("last_remark");
        // Uses the same rule for last_remark.
        if (jsonObject != null && jsonObject.length() > 0) {
            cardLastRemark = RemarkInfo.fromJsonObject(json.optJSONObject("last_remark"));
        } else {
            cardLastRemark = null;
        }

        // creator and editor are both required objects here, unlike file, note and last_remark.
        this.creator = QingUserInfo.fromJsonObject(json.getJSONObject("creator"));
        this.title = json.getString("title");
        this.target_id = json.getString("target_id");
        this.detail = json.getString("detail");
        this.ctype = json.getString("ctype");
        this.id = json.getString("id");
        this.display = json.getString("display");
        this.istop = json.getString("istop");
        this.editor = QingUserInfo.fromJsonObject(json.getJSONObject("editor"));
        this.file = cardFile;
        this.mtime = json.getLong("mtime");
        this.remarkcount = json.getLong("remarkcount");
        this.group_disabled = json.getString("group_disabled");
        this.groupid = json.getString("groupid");
        this.actions = actions;
        this.icon = json.getString("icon");
        this.note = cardNote;
        this.last_remark = cardLastRemark;
    }

    /**
     * Behaves the same as the JSON constructor, including the card unwrapping.
     */
    public static CardInfo fromJsonObject(JSONObject json) throws JSONException {
        return new CardInfo(json);
    }
}
