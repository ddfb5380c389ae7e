/*
 * Wraps the folder endpoints. Each method builds a signed request from the session's key pair with
 * the inherited createBuilder, adds a path plus body fields or query parameters, and sends it with
 * execute. The JSON reply is then mapped into a model with fromJson, or a single field is read
 * from it. The methods share no state, so calls can come in any order.
 */
package cn.norvavio.yunkit.api.qing;

import cn.norvavio.yunkit.api.sign.SignReqBuilder;
import cn.norvavio.yunkit.exception.YunException;
import cn.norvavio.yunkit.model.qing.FileInfo;
import cn.norvavio.yunkit.model.qing.FileInfos;
import cn.norvavio.yunkit.model.session.Session;

import java.util.ArrayList;

public class QingFolderApi extends QingBaseApi {
    /**
     * The group id goes into the path, while parentId and name travel as body fields. The reply is
     * mapped straight to a FileInfo.
     */
    public FileInfo newFolder(Session session, String groupId, String parentId, String name)
            throws YunException {
        SignReqBuilder builder = createBuilder(session.getKeyPair(), 2);
        builder.addPath("/api/groups/" + groupId + "/folders");

        builder.addBody("parentid", parentId);
        builder.addBody("name", name);
        return fromJson(FileInfo.class, execute(builder.buildRequest()));
    }

    public FileInfo getFolderInfo(Session session, String id) throws YunException {
        SignReqBuilder builder = createBuilder(session.getKeyPair(), 0);
        builder.addPath("/api/folders/" + id + "/metadata");

        return fromJson(FileInfo.class, execute(builder.buildRequest()));
    }

    /**
     * All five query values are handed to addParameter unconditionally, nulls included, unlike
     * getLightlinks, which skips empty strings. The result is the fileInfos list held by the
     * FileInfos wrapper.
     */
    public ArrayList<FileInfo> getFolders(Session session, String id, String filter, Long offset,
            Long count, String orderby, String order) throws YunException {
        SignReqBuilder builder = createBuilder(session.getKeyPair(), 0);
        builder.addPath("/api/folders/" + id);

        builder.addParameter("filter", filter);
        builder.addParameter("offset", offset);
        builder.addParameter("count", count);
        builder.addParameter("orderby", orderby);
        builder.addParameter("order", order);
        return fromJson(FileInfos.class, execute(builder.buildRequest())).fileInfos;
    }

    /**
     * Returns the reply's "msg" text. org.json's optString yields an empty string when that key is
     * missing, so an absent message does not throw.
     */
    public String renameFolder(Session session, String id, String name) throws YunException {
        SignReqBuilder builder = createBuilder(session.getKeyPair(), 1);
        builder.addPath("/api/folders/" + id + "/rename");
        builder.addBody("name", name);

        return execute(builder.buildRequest()).optString("msg");
    }

}
