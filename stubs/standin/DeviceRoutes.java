package standin;

import cn.norvavio.yunkit.ResultStatus;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Stand-in cloud back end: the cloud-drive's device calls: each user's devices, as the client headers of the user's own
 * signed calls name them (Call.session() reports each call here), and their removal.
 */
class DeviceRoutes {
    /** A device as its last call described it. */
    private static class Device {
        String ip;
        String name;
        String clientVer;
        String type;
        long lastTime;
    }

    /** By user id, then by device id, in the order first seen. */
    private final Map<String, Map<String, Device>> devices = new HashMap<String, Map<String, Device>>();

    DeviceRoutes(CloudServer server) {
        server.route("GET", "/api/devices", call -> {
            JSONObject list = new JSONObject();
            for (Map.Entry<String, Device> entry : of(call.session().user).entrySet()) {
                Device d = entry.getValue();
                list.put(entry.getKey(), new JSONObject().put("ip", d.ip).put("name", d.name)
                        .put("client_ver", d.clientVer).put("dev_type", d.type).put("last_time", d.lastTime));
            }
            return new JSONObject().put("devices", list);
        });
        server.route("DELETE", "/api/devices", call -> {
            if (of(call.session().user).remove(call.param("devid")) == null) {
                throw Refusal.notFound(ResultStatus.NOT_EXIST);
            }
            return new JSONObject();
        });
    }

    /** Notes the device a signed call of the user came from, when it names one. */
    void seen(Accounts.User user, Call call) {
        String id = call.header("Device-Id");
        if (id == null || id.isEmpty()) {
            return;
        }
        Device device = of(user).get(id);
        if (device == null) {
            device = new Device();
            of(user).put(id, device);
        }
        device.ip = call.exchange.getRemoteAddress().getAddress().getHostAddress();
        device.name = text(call, "Device-Name");
        device.clientVer = text(call, "X-Client-Ver");
        device.type = text(call, "Device-Type");
        device.lastTime = Drive.now();
    }

    private static String text(Call call, String header) {
        return call.header(header) == null ? "" : call.header(header);
    }

    private Map<String, Device> of(Accounts.User user) {
        Map<String, Device> mine = devices.get(user.id);
        if (mine == null) {
            mine = new LinkedHashMap<String, Device>();
            devices.put(user.id, mine);
        }
        return mine;
    }
}
