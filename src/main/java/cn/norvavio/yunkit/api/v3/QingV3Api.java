/*
 * Client for the v3 storage, event, group, search, space, roaming, profile and group-file
 * endpoints. Every method follows the same steps: get a signed builder from createBuilder for the
 * session's key pair, set a path, add query parameters or body fields, then run it with execute.
 * The returned JSON object is then parsed with fromJson into a model class, handed to a model's
 * own factory, read for a single field, or dropped. Ids are joined into paths as given, without
 * escaping. The class declares no fields of its own, so its methods depend on no call order among
 * themselves.
 */
package cn.norvavio.yunkit.api.v3;

import cn.norvavio.yunkit.api.qing.QingBaseApi;
import cn.norvavio.yunkit.api.sign.SignReqBuilder;
import cn.norvavio.yunkit.exception.YunException;
import cn.norvavio.yunkit.model.account.SpaceInfo;
import cn.norvavio.yunkit.model.qing.ReadMemoryInfo;
import cn.norvavio.yunkit.model.session.Session;
import cn.norvavio.yunkit.model.v3.FullTextSearchDataAdapter;
import cn.norvavio.yunkit.model.v3.GroupInfo;
import cn.norvavio.yunkit.model.v3.GroupInfos;
import cn.norvavio.yunkit.model.v3.GroupMember;
import cn.norvavio.yunkit.model.v3.GroupMembers;
import cn.norvavio.yunkit.model.v3.RoamingInfoV3;
import cn.norvavio.yunkit.model.v3.UserStorageInfo;
import cn.norvavio.yunkit.model.v3.V3SpaceInfo;
import cn.norvavio.yunkit.model.v3.events.EventsInfo;
import cn.norvavio.yunkit.model.v3.events.EventsInfos;
import cn.norvavio.yunkit.model.v3.events.Statusinfo;
import cn.norvavio.yunkit.util.TextUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QingV3Api extends QingBaseApi {
    public UserStorageInfo getUserStorageInfo(Session session) throws YunException {
        SignReqBuilder builder = createBuilder(session.getKeyPair(), 0);
        builder.addPath("/api/v3/userinfo/storage");
        return fromJson(UserStorageInfo.class, execute(builder.buildRequest()));
    }

    /**
     * Reads the unread-event status from the same path that updataUnreadEventsCount writes to,
     * sending no parameters.
     */
    public Statusinfo updateUnreadEventsInfo(Session session) throws YunException {
        SignReqBuilder builder = createBuilder(session.getKeyPair(), 0);
        builder.addPath("/api/v3/events/status_info");
        return fromJson(Statusinfo.class, execute(builder.buildRequest()));
    }

    /**
     * Builds a nested "reset" object holding the shared value and, when groupids is non-null, an
     * array of those ids parsed as longs. A non-numeric id throws NumberFormatException before any
     * request is sent. An empty list sends an empty array, while null omits the key.
     */
    public Statusinfo updataUnreadEventsCount(Session session, long shared, List<String> groupids) throws YunException, JSONException {
        SignReqBuilder builder = createBuilder(session.getKeyPair(), 1);
        builder.addPath("/api/v3/events/status_info");
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("shared", shared);
        if (groupids != null) {
            JSONArray jsonArray = new JSONArray();
            for (String s : groupids) {
                jsonArray.put(Long.parseLong(s));
            }
            jsonObject.put("groupids", jsonArray);
        }
        builder.addBody("reset", jsonObject);

        return fromJson(Statusinfo.class, execute(builder.buildRequest()));
    }

    /**
     * The name and event_alert values go in as query parameters, not body fields. Each is sent
     * only when non-null, so an empty string is still sent.
     */
    public GroupInfo modifyGroup(Session session, String groupid, String nickName, String event_alert) throws YunException {
        SignReqBuilder builder = createBuilder(session.getKeyPair(),
                1);
        builder.addPath("/api/v3/groups/" + groupid);

        if (nickName != null)
            builder.addParameter("name", nickName);

        if (event_alert != null)
            builder.addParameter("event_alert", event_alert);

        return fromJson(GroupInfo.class, execute(builder.buildRequest()));
    }

    public ArrayList<GroupInfo> getAllGroups(Session session) throws YunException {
        SignReqBuilder builder = createBuilder(session.getKeyPair(),
                0);
        builder.addPath("/api/v3/groups");
        // The same fixed ignore list is sent on every call. The caller gets the groupInfos list
        // taken from the parsed wrapper object.
        builder.addParameter("ignore", "tmp,special");
        return fromJson(GroupInfos.class, execute(builder.buildRequest())).groupInfos;
    }

    public GroupInfo getGroupInfo(Session session, String groupid) throws YunException {
        SignReqBuilder builder = createBuilder(session.getKeyPair(),
                0);
        builder.addPath("/api/v3/groups/" + groupid);
        return fromJson(GroupInfo.class, execute(builder.buildRequest()));
    }

    public String getGroupJoinUrl(Session session, String groupid) throws YunException {
        SignReqBuilder builder = createBuilder(session.getKeyPair(),
                0);
        builder.addPath("/api/v3/groups/" + groupid + "/invite_info");
        // Returns only the invite_url field; optString yields "" when that field is absent.
        return execute(builder.buildRequest()).optString("invite_url");
    }

    public List<EventsInfo> getFileEvents(Session session, String file_id, String groupid, long count) throws YunException {
        SignReqBuilder builder = createBuilder(session.getKeyPair(),
                0);
        builder.addPath("/api/v3/files/" + file_id + "/events");
        builder.addParameter("groupid", groupid);
        // Offset is fixed at 0, so this returns only the first count events for the file and
        // cannot page further.
        builder.addParameter("offset",  0L);
        builder.addParameter("count",  count);
        return fromJson(EventsInfos.class, execute(builder.buildRequest())).eventsInfos;
    }

    public List<EventsInfo> getAllEvents(Session session) throws YunException {
        SignReqBuilder builder = createBuilder(session.getKeyPair(),
                0);
        builder.addPath("/api/v3/events");
        return fromJson(EventsInfos.class, execute(builder.buildRequest())).eventsInfos;
    }

    public List<GroupMember> getGroupMembers(Session session, String groupid, long count) throws YunException {
        SignReqBuilder builder = createBuilder(session.getKeyPair(),
                0);
        builder.addPath("/api/v3/groups/" + groupid + "/members");
        // As with file events, offset is fixed at 0, so at most the first count members come back.
        builder.addParameter("offset", 0L);
        builder.addParameter("count", count);
        return fromJson(GroupMembers.class, execute(builder.buildRequest())).groupMembers;
    }

    public GroupInfo createGroup(Session session, String nickName) throws YunException {
        SignReqBuilder builder = createBuilder(session.getKeyPair(),
                2);
        builder.addPath("/api/v3/groups");
        builder.addBody("name", nickName);
        return fromJson(GroupInfo.class, execute(builder.buildRequest()));
    }

    /**
     * Returns the raw response object without parsing it into a model.
     */
    public JSONObject openFullTextSearch(Session session) throws YunException {
        SignReqBuilder builder = createBuilder(session.getKeyPair(), 1);
        builder.addPath("/api/v3/search/files/switch");
        return execute(builder.buildRequest());
    }

    /**
     * Every argument is sent as a query parameter. nameOnly becomes "true" or "false", and exts
     * are joined with commas. Files are always included and folders never are.
     */
    public RoamingInfoV3 searchRoamingInfos(Session session, String searchName, String[] exts, String folderid,
                                            Long modifyTime, Long offset, Long count, boolean nameOnly) throws YunException {
        SignReqBuilder builder = createBuilder(session.getKeyPair(), 0);
        builder.addPath("/api/v3/search/files");
        builder.addParameter("searchname", searchName);
        builder.addParameter("nameonly", "" + nameOnly);
        builder.addParameter("include_exts", TextUtil.join(',', exts));
        builder.addParameter("folderid", folderid);
        builder.addParameter("modify_time", modifyTime);
        builder.addParameter("include_file", "true");
        builder.addParameter("include_folder", "false");
        builder.addParameter("sort_by", "default");
        builder.addParameter("offset", offset);
        builder.addParameter("count", count);
        // The exts array is passed to the adapter as well as being sent as a parameter.
        return FullTextSearchDataAdapter.extractData(execute(builder.buildRequest()), exts);
    }

    public SpaceInfo getV3Space(Session session) throws YunException {
        SignReqBuilder builder = createBuilder(session.getKeyPair(), 0);
        builder.addPath("/api/v3/spaces");
        V3SpaceInfo spaceInfo = fromJson(V3SpaceInfo.class, execute(builder.buildRequest()));
        // Usable space is total minus used, floored at zero. For example, total 100 and used 30
        // gives 70, while used 120 against total 100 gives 0 rather than -20.
        long v2Usable = spaceInfo.total >= spaceInfo.used ? spaceInfo.total - spaceInfo.used : 0L;
        // Arguments go in the order used, usable, total.
        return new SpaceInfo(spaceInfo.used, v2Usable, spaceInfo.total);
    }

    public void deleteRoamingRecord(Session session, final String roamingId) throws YunException {
        SignReqBuilder builder = createBuilder(session.getKeyPair(), 3);
        builder.addPath("/api/v3/roaming/" + roamingId);
        // The response body is ignored; only an exception from execute reports a failure.
        execute(builder.buildRequest());
    }

    public void deleteFile(Session session, String groupID, String fileID) throws YunException {
        SignReqBuilder builder = createBuilder(session.getKeyPair(), 3);
        builder.addPath("/api/v3/groups/" + groupID + "/files/" + fileID);
        // Deletes the file within the given group; the response body is discarded.
        execute(builder.buildRequest());
    }

    public ReadMemoryInfo getReadMemoryInfo(Session session, String fileId) throws YunException {
        SignReqBuilder builder = createBuilder(session.getKeyPair(), 0);
        builder.addPath("/api/v3/profiles");
        builder.addParameter("key", "read_memory");
        builder.addParameter("fileid", fileId);
        // The fileId is passed along so the parsed info can be tied to the file it was requested
        // for.
        return ReadMemoryInfo.fromJsonObject(fileId, execute(builder.buildRequest()));
    }

    public Long updateReadMemoryInfo(Session session, String fileId, String readMemory) throws YunException {
        // Returns null without making a request when either argument is empty, so callers must
        // handle null as well as a timestamp.
        if (TextUtil.isEmpty(fileId) || TextUtil.isEmpty(readMemory))
            return null;
        SignReqBuilder builder = createBuilder(session.getKeyPair(), 1);
        builder.addPath("/api/v3/profiles");
        builder.addParameter("key", "read_memory");
        builder.addParameter("fileid", fileId);
        builder.addBody("value", readMemory);
        JSONObject jsonObject = execute(builder.buildRequest());
        // optLong yields 0 if the response has no mtime field.
        return jsonObject.optLong("mtime");
    }

    public void renameFile(Session session, String groupID, String fileID, String name) throws YunException {
        SignReqBuilder builder = createBuilder(session.getKeyPair(), 1);
        builder.addPath("/api/v3/groups/" + groupID + "/files/" + fileID);
        // Renaming sends only the new name as the fname body field; the response is discarded.
        builder.addBody("fname", name);
        execute(builder.buildRequest());
    }


}
