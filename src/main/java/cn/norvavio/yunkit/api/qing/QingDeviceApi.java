/*
 * Lists and deletes devices through signed calls to /api/devices; each call builds its request
 * from the session's key pair via createBuilder and sends it with execute.
 */
package cn.norvavio.yunkit.api.qing;

import cn.norvavio.yunkit.api.sign.SignReqBuilder;
import cn.norvavio.yunkit.exception.YunException;
import cn.norvavio.yunkit.model.qing.DeviceInfo;
import cn.norvavio.yunkit.model.qing.DeviceInfos;
import cn.norvavio.yunkit.model.session.Session;

import org.json.JSONObject;

import java.util.ArrayList;

public class QingDeviceApi extends QingBaseApi {

    public ArrayList<DeviceInfo> dirDevices(Session session) throws YunException {
        // method 0: GET
        SignReqBuilder builder = createBuilder(session.getKeyPair(), 0);
        builder.addPath("/api/devices");
        JSONObject json = execute(builder.buildRequest());
        // The response JSON is mapped onto DeviceInfos, and only its device list is returned.
        DeviceInfos devices = fromJson(DeviceInfos.class, json);
        return devices.deviceInfos;
    }

    public void deleteDevice(Session session, String devid) throws YunException {
        // method 3: DELETE
        SignReqBuilder builder = createBuilder(session.getKeyPair(), 3);
        builder.addPath("/api/devices");
        builder.addParameter("devid", devid);
        // The response is discarded; the device to remove is picked by the devid parameter alone.
        execute(builder.buildRequest());
    }
}
