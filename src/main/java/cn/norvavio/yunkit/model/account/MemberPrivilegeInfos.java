/*
 * Groups the limits for three membership levels: the current one, the next one up and the top one.
 * One constructor reads a config keyed by level number, another reads the three objects written by
 * toJsonObject, and a third takes ready-made infos. Any of the three infos may be null.
 */
package cn.norvavio.yunkit.model.account;

import cn.norvavio.yunkit.log.YunLog;
import cn.norvavio.yunkit.model.YunData;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.json.JSONException;
import org.json.JSONObject;

/*
 *  Member : user or corp
 *  Privilege : privileges or limits for a certain member or his group
 */
public class MemberPrivilegeInfos extends YunData {

    /**
     * Level numbers also serve as keys into the config object, as the strings "40" and "20".
     */
    public static final long MEMTYPE_PT = 40; //白金会员
    public static final long MEMTYPE_SILVER = 20; //新的1级会员，银牌会员
    
    
    private static final long serialVersionUID = -1898681823925655671L;

    @Expose
    @SerializedName("mCurrentInfo")
    public final MemberPrivilegeInfo mCurrentInfo;   //member level

    @Expose
    @SerializedName("mNextLevelInfo")
    public final MemberPrivilegeInfo mNextLevelInfo; //next level

    @Expose
    @SerializedName("mTopLevelInfo")
    public final MemberPrivilegeInfo mTopLevelInfo;  //top level

    public MemberPrivilegeInfos(JSONObject json) throws JSONException {
        super(json);
        JSONObject mCurInfoJson = json.optJSONObject("mCurrentInfo");
        JSONObject mNextInfoJson = json.optJSONObject("mNextLevelInfo");
        JSONObject mTopInfoJson = json.optJSONObject("mTopLevelInfo");
        if (mCurInfoJson != null) {
            // The nested object must carry its own "level", because the level is stored nowhere
            // else; getLong throws JSONException if it is absent.
            mCurrentInfo = MemberPrivilegeInfo.fromJsonObject(mCurInfoJson.getLong("level"), mCurInfoJson);
        }
        else
            mCurrentInfo = null;

        if (mNextInfoJson != null) {
            mNextLevelInfo = MemberPrivilegeInfo.fromJsonObject(mNextInfoJson.getLong("level"), mNextInfoJson);
        }
        else
            mNextLevelInfo = null;

        if (mTopInfoJson != null) {
            mTopLevelInfo = MemberPrivilegeInfo.fromJsonObject(mTopInfoJson.getLong("level"), mTopInfoJson);
        }
        else
            mTopLevelInfo = null;
    }

    public MemberPrivilegeInfos(long currentLevel, JSONObject json) throws JSONException {
        // A level of 20 or higher gets next level 40, and a lower level such as 0 or 10 gets next
        // level 20. So current level 10 looks up keys "10", "20" and "40", while level 40 reads
        // key "40" for current, next and top.
        long mNextLevel = MEMTYPE_SILVER;
        if( currentLevel >= MEMTYPE_SILVER )
        	mNextLevel = MEMTYPE_PT;
        else if( currentLevel >= MEMTYPE_PT )//白金会员也是最高顶级会员
        	mNextLevel = currentLevel;
        // Through MemberPrivilegeInfo.fromJsonObject, a key missing from the config yields a null
        // info rather than an error.
        mCurrentInfo = MemberPrivilegeInfo.fromJsonObject(currentLevel, json.optJSONObject(String.valueOf(currentLevel)));
        mNextLevelInfo = MemberPrivilegeInfo.fromJsonObject(mNextLevel, json.optJSONObject(String.valueOf(mNextLevel)));
        mTopLevelInfo = MemberPrivilegeInfo.fromJsonObject(MEMTYPE_PT, json.optJSONObject(String.valueOf(MEMTYPE_PT)));
    }

    public MemberPrivilegeInfos(
            MemberPrivilegeInfo currentInfo,
            MemberPrivilegeInfo nextLevelInfo,
            MemberPrivilegeInfo topLevelInfo) {
        mCurrentInfo = currentInfo;
        mNextLevelInfo = nextLevelInfo;
        mTopLevelInfo = topLevelInfo;
    }

    @Override
    public JSONObject toJsonObject() {
        JSONObject json = new JSONObject();
        try {
            // Null infos are left out, and the JSON constructor turns an absent key back into
            // null, so the output round-trips.
            if (mCurrentInfo != null)
                json.put("mCurrentInfo", mCurrentInfo.toJsonObject());
            if (mNextLevelInfo != null)
                json.put("mNextLevelInfo", mNextLevelInfo.toJsonObject());
            if (mTopLevelInfo != null)
                json.put("mTopLevelInfo", mTopLevelInfo.toJsonObject());
        } catch (JSONException e) {
            YunLog.getInstance().e(e, "can not convert to json object.");
            return null;
        }

        return json;
    }

    public static MemberPrivilegeInfos fromJsonObject(JSONObject json) throws JSONException {
        if (json == null)
            return null;
        return new MemberPrivilegeInfos(json);
    }
}
