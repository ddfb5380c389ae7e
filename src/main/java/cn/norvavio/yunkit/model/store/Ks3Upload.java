package cn.norvavio.yunkit.model.store;

import cn.norvavio.yunkit.exception.YunException;
import cn.norvavio.yunkit.exception.YunJsonException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The KS3 store's answer to an upload: the new file name it gives the object.
 */
public class Ks3Upload {
    private String newfilename;

    public String getNewfilename() {
        return newfilename;
    }

    public static Ks3Upload fromJsonObject(JSONObject obj) throws YunException {
        Ks3Upload upload = new Ks3Upload();
        try {
            upload.newfilename = obj.getString("newfilename");
        } catch (JSONException e) {
            throw new YunJsonException(obj.toString(), e);
        }
        return upload;
    }
}
