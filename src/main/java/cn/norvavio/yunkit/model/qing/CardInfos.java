/*
 * Turns the "cards" array of a reply into CardInfo objects in array order, after passing the whole
 * object to YunData.
 */
package cn.norvavio.yunkit.model.qing;

import cn.norvavio.yunkit.model.YunData;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The list of CardInfo under "cards"; a missing "cards" gives an empty list.
 */
public class CardInfos extends YunData {

    public final ArrayList<CardInfo> cardInfos;

    public CardInfos(JSONObject json) throws JSONException {
        super(json);
        JSONArray array = json.optJSONArray("cards");
        this.cardInfos = new ArrayList<CardInfo>(array == null ? 0 : array.length());
        // A null array stops the loop at once, leaving the list empty.
        for (int i = 0; array != null && i < array.length(); i++) {
            // An element that is not an object throws JSONException and fails the whole parse.
            this.cardInfos.add(CardInfo.fromJsonObject(array.getJSONObject(i)));
        }
    }
}
