/*
 * Wraps the group endpoints: listing, creating, joining, renaming, upgrading and deleting groups,
 * plus member, card and invite lookups. Every method follows the same path: createBuilder with the
 * session's key pair and a numeric mode, a path under /api/groups (one call uses /api/v3/groups),
 * optional body fields or query parameters, then execute. The JSON reply is mapped with fromJson,
 * one field is read with optString, or the reply is dropped. Four listing calls also time the
 * request and report success or failure to YunEventAgent under a fixed label.
 */
package cn.norvavio.yunkit.api.qing;

import cn.norvavio.yunkit.api.sign.SignReqBuilder;
import cn.norvavio.yunkit.exception.YunException;
import cn.norvavio.yunkit.model.qing.CardInfo;
import cn.norvavio.yunkit.model.qing.CardInfos;
import cn.norvavio.yunkit.model.qing.FileInfo;
import cn.norvavio.yunkit.model.qing.FileInfos;
import cn.norvavio.yunkit.model.qing.GroupCountInfo;
import cn.norvavio.yunkit.model.qing.GroupInfo;
import cn.norvavio.yunkit.model.qing.GroupInfos;
import cn.norvavio.yunkit.model.qing.GroupJoinInfo;
import cn.norvavio.yunkit.model.qing.GroupTypeInfo;
import cn.norvavio.yunkit.model.qing.GroupTypeInfos;
import cn.norvavio.yunkit.model.qing.GroupUserInfo;
import cn.norvavio.yunkit.model.qing.GroupUserInfos;
import cn.norvavio.yunkit.model.qing.UpgradeGroup;
import cn.norvavio.yunkit.model.session.Session;
import cn.norvavio.yunkit.stat.YunEventAgent;
import cn.norvavio.yunkit.util.TextUtil;

import java.util.ArrayList;

import org.json.JSONObject;

public class QingGroupApi extends QingBaseApi {
    /**
     * Times the call and reports it under the label "groups". The groupInfos list is unwrapped
     * from the GroupInfos reply.
     */
    public ArrayList<GroupInfo> getMyAllGroups(Session session) throws YunException {
        // The clock starts before the builder is made, so the reported elapsed time covers request
        // building as well as the network call.
        long start = System.currentTimeMillis();
        SignReqBuilder builder = createBuilder(session.getKeyPair(), 0);
        builder.addPath("/api/groups");

        JSONObject resp;
        try {
            resp = execute(builder.buildRequest());
            // Success is reported as soon as execute returns, before the reply is mapped. For
            // example, a reply that arrives 350 ms after start is logged as 350.
            YunEventAgent.customWPSCloudListSuccess("groups", System.currentTimeMillis() - start);
            return fromJson(GroupInfos.class, resp).groupInfos;
        } catch (YunException e) {
            YunEventAgent.customWPSCloudListFail("groups", e);
            throw e;
        }
    }

    /**
     * Reads the temporary group as a single GroupInfo and times it under the label "auto_commit",
     * using the same report-then-rethrow pattern as getMyAllGroups.
     */
    public GroupInfo getRoamingTemporaryInfo(Session session) throws YunException {
        long start = System.currentTimeMillis();
        SignReqBuilder builder = createBuilder(session.getKeyPair(), 0);
        builder.addPath("/api/groups/temporary");

        JSONObject resp;
        try {
            resp = execute(builder.buildRequest());
            YunEventAgent.customWPSCloudListSuccess("auto_commit", System.currentTimeMillis() - start);
            return fromJson(GroupInfo.class, resp);
        } catch (YunException e) {
            YunEventAgent.customWPSCloudListFail("auto_commit", e);
            throw e;
        }
    }

    /**
     * Uses mode 2, the same value used by joinGroup and quitGroup. Name and type are sent as body
     * fields.
     */
    public GroupInfo createGroup(Session session, String name, String type) throws YunException {
        SignReqBuilder builder = createBuilder(session.getKeyPair(), 2);
        builder.addPath("/api/groups");

        builder.addBody("name", name);
        builder.addBody("type", type);
        return fromJson(GroupInfo.class, execute(builder.buildRequest()));
    }

    public GroupInfo getPrivateSpace(Session session) throws YunException {
        SignReqBuilder builder = createBuilder(session.getKeyPair(), 0);
        builder.addPath("/api/groups/private");

        return fromJson(GroupInfo.class, execute(builder.buildRequest()));
    }

    /**
     * Lists one group's files with the five query values passed as given. The call is timed under
     * "group_files".
     */
    public ArrayList<FileInfo> getGroupFiles(Session session, String groupid, String filter,
            Long offset, Long count, String orderby, String order) throws YunException {
        long start = System.currentTimeMillis();
        SignReqBuilder builder = createBuilder(session.getKeyPair(), 0);
        builder.addPath("/api/groups/" + groupid + "/files");

        builder.addParameter("filter", filter);
        builder.addParameter("offset", offset);
        builder.addParameter("count", count);
        builder.addParameter("orderby", orderby);
        builder.addParameter("order", order);
        JSONObject resp;
        try {
            resp = execute(builder.buildRequest());
            YunEventAgent.customWPSCloudListSuccess("group_files", System.currentTimeMillis() - start);
            return fromJson(FileInfos.class, resp).fileInfos;
        } catch (YunException e) {
            YunEventAgent.customWPSCloudListFail("group_files", e);
            throw e;
        }
    }

    /**
     * Same query shape as getGroupFiles, but on the private-space path and timed under
     * "private_files".
     */
    public ArrayList<FileInfo> getPrivateSpaceFiles(Session session, String filter, Long offset,
            Long count, String orderby, String order) throws YunException {
        long start = System.currentTimeMillis();
        SignReqBuilder builder = createBuilder(session.getKeyPair(), 0);
        builder.addPath("/api/groups/private/files");

        builder.addParameter("filter", filter);
        builder.addParameter("offset", offset);
        builder.addParameter("count", count);
        builder.addParameter("orderby", orderby);
        builder.addParameter("order", order);
        // This is the only request in this class that adds an Accept-Encoding header asking for
        // gzip.
        builder.addHeader("Accept-Encoding", "gzip");
        JSONObject resp;
        try {
            resp = execute(builder.buildRequest());
            YunEventAgent.customWPSCloudListSuccess("private_files", System.currentTimeMillis() - start);
            return fromJson(FileInfos.class, resp).fileInfos;
        } catch (YunException e) {
            YunEventAgent.customWPSCloudListFail("private_files", e);
            throw e;
        }
    }

    public ArrayList<GroupInfo> getMyCreatedGroups(Session session) throws YunException {
        SignReqBuilder builder = createBuilder(session.getKeyPair(), 0);
        builder.addPath("/api/groups/mine");

        return fromJson(GroupInfos.class, execute(builder.buildRequest())).groupInfos;
    }

    /**
     * Only the count model is returned, not the groups themselves.
     */
    public GroupCountInfo getMyGroupsCount(Session session) throws YunException {
        SignReqBuilder builder = createBuilder(session.getKeyPair(), 0);
        builder.addPath("/api/groups/mine/count");

        return fromJson(GroupCountInfo.class, execute(builder.buildRequest()));
    }

    public GroupInfo getMyGroup(Session session,String groupid) throws YunException {
        SignReqBuilder builder = createBuilder(session.getKeyPair(), 0);
        builder.addPath("/api/groups/" + groupid);

        return fromJson(GroupInfo.class,execute(builder.buildRequest()));
    }

    /**
     * Shares its path with joinGroup but uses mode 0 and sends no body. It only reads the group
     * behind the join link.
     */
    public GroupInfo getJoinGroupInfo(Session session, String groupid) throws YunException {
        SignReqBuilder builder = createBuilder(session.getKeyPair(), 0);
        builder.addPath("/api/groups/" + groupid + "/join");

        return fromJson(GroupInfo.class, execute(builder.buildRequest()));
    }

    /**
     * The reply is discarded, so success is signalled only by execute returning without a
     * YunException.
     */
    public void joinGroup(Session session, String groupid, String chkcode) throws YunException {
        SignReqBuilder builder = createBuilder(session.getKeyPair(), 2);
        builder.addPath("/api/groups/" + groupid + "/join");

        builder.addBody("chkcode", chkcode);
        execute(builder.buildRequest());
    }

    public void quitGroup(Session session, String groupid) throws YunException {
        SignReqBuilder builder = createBuilder(session.getKeyPair(), 2);
        builder.addPath("/api/groups/" + groupid + "/quit");

        execute(builder.buildRequest());
    }

    /**
     * Returns both the join URL and its check code, mapped into a GroupJoinInfo.
     */
    public GroupJoinInfo getGroupUrlAndChkcode(Session session, String groupid) throws YunException {
        SignReqBuilder builder = createBuilder(session.getKeyPair(), 0);
        builder.addPath("/api/groups/" + groupid + "/join_url");

        return fromJson(GroupJoinInfo.class, execute(builder.buildRequest()));
    }

    /**
     * The target type is sent in a body field named "grouptype". This differs from createGroup,
     * which uses "type".
     */
    public UpgradeGroup upgradeGroup(Session session, String groupid, String grouptype)
            throws YunException {
        SignReqBuilder builder = createBuilder(session.getKeyPair(), 1);
        builder.addPath("/api/groups/" + groupid + "/upgrade");

        builder.addBody("grouptype", grouptype);
        return fromJson(UpgradeGroup.class, execute(builder.buildRequest()));
    }

    /**
     * The new name goes in a body field named "name". Nothing is returned, so a rejected rename
     * surfaces only as a YunException.
     */
    public void renameGroup(Session session, String groupid, String newname) throws YunException {
        SignReqBuilder builder = createBuilder(session.getKeyPair(), 1);
        builder.addPath("/api/groups/" + groupid + "/rename");

        builder.addBody("name", newname);
        execute(builder.buildRequest());
    }

    public ArrayList<GroupTypeInfo> getGroupTypes(Session session) throws YunException {
        SignReqBuilder builder = createBuilder(session.getKeyPair(), 0);
        builder.addPath("/api/groups/creationinfos");

        return fromJson(GroupTypeInfos.class, execute(builder.buildRequest())).groupTypeInfos;
    }

    /**
     * Returns the "chkcode" field of the reply, or an empty string if it is absent.
     */
    public String resetChkcode(Session session, String groupid) throws YunException {
        SignReqBuilder builder = createBuilder(session.getKeyPair(), 1);
        builder.addPath("/api/groups/" + groupid + "/chkcode");

        return execute(builder.buildRequest()).optString("chkcode");
    }

    /**
     * Uses mode 3, the same value used by deleteGroupMember and by the delete calls in the other
     * classes.
     */
    public void deleteGroup(Session session, String groupid) throws YunException {
        SignReqBuilder builder = createBuilder(session.getKeyPair(), 3);
        builder.addPath("/api/groups/" + groupid);

        execute(builder.buildRequest());
    }

    /**
     * mtime is a primitive long, so it is always sent, whereas a null count is handed on as null.
     * The "detail" parameter is fixed at 1 on every call.
     */
    public ArrayList<CardInfo> getGroupCards(Session session, String groupid, String filter,
            long mtime, Long count) throws YunException {
        SignReqBuilder builder = createBuilder(session.getKeyPair(), 0);
        builder.addPath("/api/groups/" + groupid + "/cards");

        builder.addParameter("filter", filter);
        builder.addParameter("mtime", mtime);
        builder.addParameter("count", count);
        builder.addParameter("detail", 1L);
        return fromJson(CardInfos.class, execute(builder.buildRequest())).cardInfos;
    }

    public ArrayList<GroupUserInfo> getGroupMembers(Session session, String groupid, String nickName)
            throws YunException {
        SignReqBuilder builder = createBuilder(session.getKeyPair(), 0);
        builder.addPath("/api/groups/" + groupid + "/members");

        // The nickname filter is added only when it is non-empty, so a null or "" nickName
        // requests the whole member list.
        if(!TextUtil.isEmpty(nickName)){
            builder.addParameter("nickname",nickName);
        }
        return fromJson(GroupUserInfos.class,execute(builder.buildRequest())).groupUserInfos;
    }

    public GroupUserInfo getGroupMember(Session session,String groupid,String userid)
            throws YunException{
        SignReqBuilder builder = createBuilder(session.getKeyPair(), 0);
        builder.addPath("/api/groups/" + groupid + "/members/" + userid);

        return fromJson(GroupUserInfo.class,execute(builder.buildRequest()));
    }

    /**
     * Shares its path with getGroupMember and deleteGroupMember; only the mode value and the
     * "role" body field differ.
     */
    public void updateGroupMemberRole(Session session, String groupid, String userid, String role)
            throws YunException {
        SignReqBuilder builder = createBuilder(session.getKeyPair(), 1);
        builder.addPath("/api/groups/" + groupid + "/members/" + userid);

        builder.addBody("role", role);
        execute(builder.buildRequest());
    }

    public void deleteGroupMember(Session session, String groupid, String userid)
            throws YunException {
        SignReqBuilder builder = createBuilder(session.getKeyPair(), 3);
        builder.addPath("/api/groups/" + groupid + "/members/" + userid);

        execute(builder.buildRequest());
    }

    /**
     * This is the only call on the v3 path. It returns the "invite_url" field, or an empty string
     * when the field is absent.
     */
    public String getGroupJoinUrl(Session session, String group_id) throws YunException {
        SignReqBuilder builder = createBuilder(session.getKeyPair(), 0);
        builder.addPath("/api/v3/groups/" + group_id + "/invite_info");

        return execute(builder.buildRequest()).optString("invite_url");
    }
}
