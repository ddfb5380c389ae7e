package cn.norvavio.yunkit.model.qing;

import cn.norvavio.yunkit.model.YunData;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The server's answer to a sign-in confirmed by scanning a QR code.
 */
public class QrLoginInfo extends YunData {
    private static final long serialVersionUID = 4408117462135216907L;

    @Expose
    @SerializedName("userid")
    public String userid;
}
