package cn.norvavio.yunkit.util;

import java.util.ArrayList;

import org.json.JSONArray;

public class JsonUtil {

    /**
     * Each element as a string; an absent array gives an empty list.
     */
    public static ArrayList<String> jsonArrayToArrayList(JSONArray array) {
        ArrayList<String> list = new ArrayList<String>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                list.add(array.optString(i));
            }
        }
        return list;
    }
}
