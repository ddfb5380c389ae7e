/*
 * Wraps the cloud file service's HTTP endpoints for files, roaming records, uploads, downloads,
 * history versions and remarks, with one method per remote call. Each method follows the same
 * steps: take a SignReqBuilder from the inherited createBuilder with the caller's key pair and a
 * numeric code, add a path plus query parameters or body fields, run it through the inherited
 * execute, and turn the JSON reply into a model with fromJson or a model's own factory. The class
 * keeps no fields, so calls do not depend on each other through shared state. Upload work is split
 * between request methods, which return upload authorization or block details, and commit methods,
 * which send name, size, hash and storage id to register the stored content as a file. Failures
 * reach callers as YunException, except in requestTXDownloadFile, which declares plain Exception.
 */
package cn.norvavio.yunkit.api.qing;

import cn.norvavio.yunkit.api.sign.SignReqBuilder;
import cn.norvavio.yunkit.exception.YunException;
import cn.norvavio.yunkit.model.qing.BlockInfos;
import cn.norvavio.yunkit.model.qing.FailInfo;
import cn.norvavio.yunkit.model.qing.FailInfos;
import cn.norvavio.yunkit.model.qing.FileInfo;
import cn.norvavio.yunkit.model.qing.FileInfos;
import cn.norvavio.yunkit.model.qing.FilePath;
import cn.norvavio.yunkit.model.qing.JSONParam;
import cn.norvavio.yunkit.model.qing.KPDownloadBlocksInfo;
import cn.norvavio.yunkit.model.qing.KPDownloadInfo;
import cn.norvavio.yunkit.model.qing.KPUploadBlocksInfo;
import cn.norvavio.yunkit.model.qing.PreVersionInfo;
import cn.norvavio.yunkit.model.qing.PreVersionInfos;
import cn.norvavio.yunkit.model.qing.RemarkInfo;
import cn.norvavio.yunkit.model.qing.RemarkInfos;
import cn.norvavio.yunkit.model.qing.RoamingInfo;
import cn.norvavio.yunkit.model.qing.RoamingInfos;
import cn.norvavio.yunkit.model.qing.RoamingListInfo;
import cn.norvavio.yunkit.model.qing.S3DownloadInfo;
import cn.norvavio.yunkit.model.qing.S3UploadAuthInfo;
import cn.norvavio.yunkit.model.qing.UnivDownloadInfo;
import cn.norvavio.yunkit.model.qing.UnivUploadAuthInfo;
import cn.norvavio.yunkit.model.session.Session;
import cn.norvavio.yunkit.model.session.SignKeyPair;
import cn.norvavio.yunkit.stat.YunEventAgent;
import cn.norvavio.yunkit.util.TextUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QingFileApi extends QingBaseApi {

    /**
     * Registers a roaming record for a file, sending device and location details in the body. The
     * return type is Object because the reply can map to two models, so callers must check the
     * runtime type, and they must also handle null.
     */
    public Object createRoamingFileInfo(Session user, String fileid, String groupid, String parentid, String name, String appType, String op, String deviceId,
                                        String deviceType, String deviceName, long size, String status, String path, Boolean isThirdParty, JSONParam external) throws YunException {
        SignReqBuilder builder = this.createBuilder(user.getKeyPair(), 2);
        builder.addPath("/api/roaminginfos")
                .addBody("fileid", fileid)
                .addBody("groupid", groupid)
                .addBody("parentid", parentid)
                .addBody("name", name)
                .addBody("app_type", appType)
                .addBody("operation", op)
                .addBody("current_device_id", deviceId)
                .addBody("current_device_type", deviceType)
                .addBody("current_device_name", deviceName)
                .addBody("size", size)
                .addBody("status", status)
                .addBody("path", path)
                .addBody("is_third_party", isThirdParty);
        // external travels as a query parameter holding its JSON form, not as a body field like
        // the other inputs; when it is null the parameter is left out.
        if (external != null)
            builder.addParameter("external", external.toJson());
        JSONObject json = execute(builder.buildRequest(), true);
        // The reply keys are checked in this order, so a reply that carries both a roaminginfo and
        // a fileinfo object becomes a RoamingInfo. A reply with neither key gives null. In both
        // mapped cases the whole reply, not the inner object, is passed to fromJson.
        if (json.optJSONObject("roaminginfo") != null) {
            return fromJson(RoamingInfo.class, json);
        } else if (json.optJSONObject("fileinfo") != null) {
            return fromJson(FileInfo.class, json);
        } else {
            return null;
        }

    }

    public FileInfo getFileInfo(Session user, String fileid) throws YunException {
        SignReqBuilder builder = this.createBuilder(user.getKeyPair(), 0);
        // fileid is joined into the path unchanged, so it must be non-null and contain no path
        // characters. A null id would become the literal text "null" in the URL.
        builder.addPath("/api/files/" + fileid + "/metadata");
        JSONObject json = execute(builder.buildRequest(), true);
        return fromJson(FileInfo.class, json);
    }

    /**
     * Asks for upload authorization for one file in the given store and sends both hashes plus the
     * size. The result is built by the model's own factory, which also receives the store name
     * used in the request.
     */
    public UnivUploadAuthInfo requestUnivUpload(Session user, String store, String groupid, String parentid, // NOSONAR
                                                String name, String sha1, String md5, long size, String originType)
            throws YunException {
        SignReqBuilder builder = this.createBuilder(user.getKeyPair(), 2);
        builder.addPath("/api/files/upload/univ_request").addBody("store", store).addBody("groupid", groupid)
                .addBody("parentid", parentid).addBody("name", name).addBody("sha1", sha1).addBody("md5", md5)
                .addBody("size", size).addBody("type", originType);
        JSONObject json = execute(builder.buildRequest(), true);
        return UnivUploadAuthInfo.fromJsonObject(json, store);
    }

    /**
     * 删除文件
     */
    public ArrayList<FailInfo> deleteFiles(Session user, String groupid, String[] fileids) throws YunException {
        SignReqBuilder builder = this.createBuilder(user.getKeyPair(), 2);
        // The ids are joined with ',' into one body field, so an id that itself holds a comma
        // would be split on the other side. The reply lists the ids that failed, taken from
        // FailInfos.
        builder.addPath("/api/groups/" + groupid + "/files_delete_v2").addBody("fileids", // NOSONAR
                TextUtil.join(',', fileids));
        JSONObject json = execute(builder.buildRequest());
        return fromJson(FailInfos.class, json).failInfos;
    }

    /**
     * 移动文件
     */
    public ArrayList<FailInfo> moveFiles(Session user, String fromGroupid, String[] fileids, String type, // NOSONAR
                                         String toGroupid)
            throws YunException {
        SignReqBuilder builder = this.createBuilder(user.getKeyPair(), 1);
        builder.addPath("/api/groups/" + fromGroupid + "/files/move/" + type).addBody("targetid", toGroupid)
                .addBody("fileids", TextUtil.join(',', fileids));
        JSONObject json = execute(builder.buildRequest());
        return fromJson(FailInfos.class, json).failInfos;
    }

    /**
     * Same shape as moveFiles but on the copy_v2 endpoint: dest is sent as "targetid" and the
     * source ids are comma-joined. Per-file failures come back as a list rather than as an
     * exception.
     */
    public ArrayList<FailInfo> copyFiles(Session user, String groupid, String type, String dest, String[] source) // NOSONAR
            throws YunException {
        SignReqBuilder builder = this.createBuilder(user.getKeyPair(), 1);
        builder.addPath("/api/groups/" + groupid + "/files/copy_v2/" + type).addBody("targetid", dest)
                .addBody("fileids", TextUtil.join(',', source));
        JSONObject json = execute(builder.buildRequest());
        return fromJson(FailInfos.class, json).failInfos;
    }

    /**
     * No reply is read. Success is inferred only from execute returning without throwing.
     */
    public void renameFile(Session user, String fileid, String name) throws YunException {
        SignReqBuilder builder = this.createBuilder(user.getKeyPair(), 1);
        builder.addPath("/api/files/" + fileid + "/rename").addBody("name", name);
        execute(builder.buildRequest());
    }

    /**
     * The versions are read from the PreVersionInfos wrapper that fromJson builds from the reply.
     */
    public ArrayList<PreVersionInfo> getHistories(Session user, String history_fileid) throws YunException {
        SignReqBuilder builder = this.createBuilder(user.getKeyPair(), 0);
        builder.addPath("/api/history/" + history_fileid);
        JSONObject json = execute(builder.buildRequest());
        PreVersionInfos preVersionInfos = fromJson(PreVersionInfos.class, json);
        return preVersionInfos.preVersionInfos;
    }

    /**
     * Single-piece download info: isblocks is fixed at 0. requestBlockedDownloadFile and
     * requestDownloadFileFromS3 call the same endpoint and differ only in the isblocks value or in
     * the model used to read the reply.
     */
    public KPDownloadInfo requestDownloadFile(Session user, String fileid) throws YunException {
        SignReqBuilder builder = this.createBuilder(user.getKeyPair(), 0);
        builder.addPath("/api/files/" + fileid + "/download").addParameter("isblocks", 0L);
        JSONObject json = execute(builder.buildRequest(), true);
        return fromJson(KPDownloadInfo.class, json);
    }

    /**
     * The boolean is turned into the numeric flag the endpoint expects: true sends isblocks=1,
     * false sends isblocks=0. store is sent as a parameter and also given to the factory that
     * builds the result.
     */
    public UnivDownloadInfo requestUnivDownloadFile(Session user, boolean is_blocks, String store, String fileid)
            throws YunException {
        SignReqBuilder builder = this.createBuilder(user.getKeyPair(), 0);
        builder.addPath("/api/files/" + fileid + "/download").addParameter("store", store);
        if (is_blocks) {
            builder.addParameter("isblocks", 1L);
        } else {
            builder.addParameter("isblocks", 0L);
        }

        JSONObject json = execute(builder.buildRequest(), true);
        return UnivDownloadInfo.fromJsonObject(json, store);
    }

    /**
     * Unlike the other download calls, the boolean is passed to addParameter as it is rather than
     * as 1L or 0L. The result comes from the UnivDownloadInfo constructor instead of
     * fromJsonObject because no store is involved.
     */
    public UnivDownloadInfo requestTXDownloadFile(Session user, boolean is_wifi) throws Exception {
        SignReqBuilder builder = this.createBuilder(user.getKeyPair(), 0);
        builder.addPath("/api/files/qcos/dl").addParameter("is_wifi", is_wifi);
        JSONObject json = this.execute(builder.buildRequest(), true);
        return new UnivDownloadInfo(json);
    }

    /**
     * Same as requestUnivDownloadFile but on the history endpoint, so it fetches an earlier
     * version identified by its history file id.
     */
    public UnivDownloadInfo requestUnivDownloadHistoryFile(Session user, boolean is_blocks, String store,
                                                           String history_fileid) throws YunException {
        SignReqBuilder builder = this.createBuilder(user.getKeyPair(), 0);
        builder.addPath("/api/history/" + history_fileid + "/download").addParameter("store", store);

        if (is_blocks) {
            builder.addParameter("isblocks", 1L);
        } else {
            builder.addParameter("isblocks", 0L);
        }

        JSONObject json = execute(builder.buildRequest(), true);
        return UnivDownloadInfo.fromJsonObject(json, store);
    }

    /**
     * The same download endpoint as requestDownloadFile with isblocks=1, read into the block-wise
     * model.
     */
    public KPDownloadBlocksInfo requestBlockedDownloadFile(Session user, String fileid) throws YunException {
        SignReqBuilder builder = this.createBuilder(user.getKeyPair(), 0);
        builder.addPath("/api/files/" + fileid + "/download").addParameter("isblocks", 1L);
        JSONObject json = execute(builder.buildRequest(), true);
        return fromJson(KPDownloadBlocksInfo.class, json);
    }

    /**
     * Block-wise download of a history version, read into the same model that
     * requestBlockedDownloadFile uses.
     */
    public KPDownloadBlocksInfo requestBlockedDownloadHistoryFile(Session user, String history_fileid) throws YunException {
        SignReqBuilder builder = this.createBuilder(user.getKeyPair(), 0);
        builder.addPath("/api/history/" + history_fileid + "/download").addParameter("isblocks", 1L);
        JSONObject json = execute(builder.buildRequest(), true);
        return fromJson(KPDownloadBlocksInfo.class, json);
    }

    /**
     * Sends the block list from blockInfos.getBlocks() in the body, together with the target
     * group, parent, size and name. The reply gives the block upload details that a later blocked
     * commit relies on.
     */
    public KPUploadBlocksInfo requestBlockedUploadFile(Session user, String groupid, String parentid,
                                                       long fileSize, String fileName, BlockInfos blockInfos) throws YunException {
        SignReqBuilder builder = this.createBuilder(user.getKeyPair(), 2);
        builder.addPath("/api/files/upload/request").addBody("groupid", groupid).addBody("parentid", parentid)
                .addBody("size", fileSize).addBody("name", fileName).addBody("blockinfos", blockInfos.getBlocks());
        JSONObject json = execute(builder.buildRequest(), true);
        return fromJson(KPUploadBlocksInfo.class, json);
    }

    /**
     * No reply is read. The method only signals failure through YunException.
     */
    public void deleteRoamingFileInfo(Session user, String fileId) throws YunException {
        SignReqBuilder builder = this.createBuilder(user.getKeyPair(), 3);
        builder.addPath("/api/roaminginfos/" + fileId);
        execute(builder.buildRequest());
    }

    public void deleteRoamingFileInfoV2(Session user, String fileId) throws YunException {
        SignReqBuilder builder = this.createBuilder(user.getKeyPair(), 3);
        // The delete_file=0 query is written straight into the path string instead of being added
        // with addParameter, so it arrives exactly as written no matter how the builder encodes
        // parameters.
        builder.addPath("/api/v2/roaminginfos/" + fileId + "?delete_file=" + "0");
        execute(builder.buildRequest());
    }

    /**
     * Registers content already stored under key as a file in the group. This pairs with
     * requestUploadFileToS3.
     */
    public FileInfo commitFileToS3(Session user, String groupid, String parentid, String name, long size,
                                   String sha1, String key, String secureGuid) throws YunException {
        SignReqBuilder builder = this.createBuilder(user.getKeyPair(), 2);
        builder.addPath("/api/groups/" + groupid + "/files/commit").addBody("parentid", parentid)
                .addBody("name", name).addBody("size", size).addBody("sha1", sha1)
                .addBody("key", key);
        // secure_guid is optional: it is sent only when TextUtil.isEmpty says it holds a value,
        // and it is otherwise left out of the body.
        if (!TextUtil.isEmpty(secureGuid)) {
            builder.addBody("secure_guid", secureGuid);
        }
        JSONObject json = execute(builder.buildRequest());
        return fromJson(FileInfo.class, json);
    }

    /**
     * Blocked commit to a named store. fileid is sent under "storid" and object_key is passed
     * through as given. Apart from store and object_key, the body matches commitBlockedFile.
     */
    public FileInfo commitUnivBlockFile(Session user, String groupid, String parentid, String fileName,
                                        String secureGuid, long fileSize, String sha1, String store, String fileid,
                                        String fileMeta, String object_key, String... commit_metas) throws YunException {
        SignReqBuilder builder = this.createBuilder(user.getKeyPair(), 2);
        builder.addPath("/api/groups/" + groupid + "/files_blocked").addBody("parentid", parentid)
                .addBody("name", fileName).addBody("size", fileSize)
                .addBody("sha1", sha1).addBody("store", store).addBody("storid", fileid).addBody("file_meta", fileMeta)
                .addBody("object_key", object_key);
        if (!TextUtil.isEmpty(secureGuid)) {
            builder.addBody("secure_guid", secureGuid);
        }
        // When there are no varargs the commit_metas field is left out completely. Otherwise each
        // string is wrapped in its own object, so metas "a","b" become
        // [{"commit_meta":"a"},{"commit_meta":"b"}], in argument order.
        if (commit_metas != null && commit_metas.length > 0) {
            JSONArray metas = new JSONArray();
            for (String meta : commit_metas) {
                JSONObject obj = new JSONObject();
                try {
                    // With org.json, putting a null value removes the key, so a null meta adds an
                    // empty object {} to the array.
                    obj.put("commit_meta", meta);
                } catch (JSONException e) {
                    //empty
                }
                metas.put(obj);
            }
            builder.addBody("commit_metas", metas);
        }
        JSONObject json = execute(builder.buildRequest(), true);
        return fromJson(FileInfo.class, json);
    }

    /**
     * Blocked commit without a store or object key. hash is sent as "sha1" and fileid as "storid".
     * secure_guid and commit_metas follow the same rules as in commitUnivBlockFile.
     */
    public FileInfo commitBlockedFile(Session user, String groupid, String parentid,
                                      String fileName, String secureGuid, long fileSize,
                                      String hash, String fileid, String fileMeta,
                                      String... commit_metas) throws YunException {
        SignReqBuilder builder = this.createBuilder(user.getKeyPair(), 2);
        builder.addPath("/api/groups/" + groupid + "/files_blocked").addBody("parentid", parentid)
                .addBody("name", fileName).addBody("size", fileSize)
                .addBody("sha1", hash).addBody("storid", fileid).addBody("file_meta", fileMeta);
        if (!TextUtil.isEmpty(secureGuid)) {
            builder.addBody("secure_guid", secureGuid);
        }
        // The commit metas are wrapped one object per string, as in commitUnivBlockFile. The field
        // is sent only when at least one meta is given.
        if (commit_metas != null && commit_metas.length > 0) {
            JSONArray metas = new JSONArray();
            for (String meta : commit_metas) {
                JSONObject obj = new JSONObject();
                try {
                    obj.put("commit_meta", meta);
                } catch (JSONException e) {
                    //empty
                }
                metas.put(obj);
            }
            builder.addBody("commit_metas", metas);
        }
        JSONObject json = execute(builder.buildRequest(), true);
        return fromJson(FileInfo.class, json);
    }


    /**
     * Replaces the content of the existing roaming file oldFileid. It uses builder code 1 and the
     * roamingfiles path rather than a group path, and sends store and object key like
     * commitUnivBlockFile.
     */
    public FileInfo commitUpdateUnivBlockRoamingFile(Session user, String oldFileid, String fileName,
                                                     String secureGuid, long fileSize, String hash,
                                                     String store, String storid,
                                                     String fileMeta, String objectKey,
                                                     String... commit_metas) throws YunException {
        SignReqBuilder builder = this.createBuilder(user.getKeyPair(), 1);
        builder.addPath("/api/roamingfiles/blocked/" + oldFileid).addBody("name", fileName)
                .addBody("size", fileSize).addBody("sha1", hash)
                .addBody("store", store).addBody("storid", storid).addBody("file_meta", fileMeta).addBody("object_key", objectKey);
        if (!TextUtil.isEmpty(secureGuid)) {
            builder.addBody("secure_guid", secureGuid);
        }
        // The per-string commit_meta wrapping is repeated here, and the field is omitted when
        // there are no varargs.
        if (commit_metas != null && commit_metas.length > 0) {
            JSONArray metas = new JSONArray();
            for (String meta : commit_metas) {
                JSONObject obj = new JSONObject();
                try {
                    obj.put("commit_meta", meta);
                } catch (JSONException e) {
                    //empty
                }
                metas.put(obj);
            }
            builder.addBody("commit_metas", metas);
        }
        JSONObject json = execute(builder.buildRequest(), true);
        return fromJson(FileInfo.class, json);
    }


    /**
     * The same hash value is sent under both "hash" and "sha1". key names the uploaded object that
     * becomes the new content of oldFileid.
     */
    public FileInfo commitRoamingFileToS3(Session user, String oldFileid, String fileName,
                                          long fileSize, String hash, String key, String secureGuid) throws YunException {
        SignReqBuilder builder = this.createBuilder(user.getKeyPair(), 1);
        builder.addPath("/api/roamingfiles/" + oldFileid + "/commit").addBody("name", fileName)
                .addBody("size", fileSize).addBody("hash", hash).addBody("sha1", hash)
                .addBody("key", key);
        if (!TextUtil.isEmpty(secureGuid)) {
            builder.addBody("secure_guid", secureGuid);
        }
        JSONObject json = execute(builder.buildRequest());
        return fromJson(FileInfo.class, json);
    }

    /**
     * Lists files of a group and reports timing and failures to YunEventAgent. The boxed arguments
     * are passed to addParameter as they are.
     */
    public ArrayList<FileInfo> getFiles(Session user, String groupid, String filter, Long offset, Long count,
                                        String orderby, String order) throws YunException {
        // The start time is taken before the request is built, so the reported duration includes
        // building and signing as well as the network round trip.
        long st = System.currentTimeMillis();
        SignReqBuilder builder = this.createBuilder(user.getKeyPair(), 0);
        builder.addPath("/api/files/" + groupid).addParameter("filter", filter).addParameter("offset", offset)
                .addParameter("count", count).addParameter("orderby", orderby).addParameter("order", order);
        try {
            JSONObject json = execute(builder.buildRequest());
            // The success event is recorded before parsing, with the elapsed milliseconds: a start
            // of 1000 and a reply at 1250 report 250.
            YunEventAgent.customWPSCloudListSuccess("files", System.currentTimeMillis() - st);
            FileInfos fileInfos = fromJson(FileInfos.class, json);
            return fileInfos.fileInfos;
        } catch (YunException yunException) {
            YunEventAgent.customWPSCloudListFail("files", yunException);
            throw yunException;
        }
    }

    /**
     * Creates an empty file named name under parentid in groupid and returns its metadata.
     */
    public FileInfo newFile(Session user, String groupid, String parentid, String name) throws YunException {
        SignReqBuilder builder = this.createBuilder(user.getKeyPair(), 2);
        builder.addPath("/api/files/new_empty").addBody("groupid", groupid).addBody("parentid", parentid)
                .addBody("name", name);
        JSONObject json = execute(builder.buildRequest());
        return fromJson(FileInfo.class, json);
    }

    /**
     * filter and id are passed as query parameters, and the remarks are read from the RemarkInfos
     * wrapper.
     */
    public ArrayList<RemarkInfo> getFileRemarks(Session user, String fileid, String filter, String id)
            throws YunException {
        SignReqBuilder builder = this.createBuilder(user.getKeyPair(), 0);
        builder.addPath("/api/files/" + fileid + "/remarks").addParameter("filter", filter).addParameter("id", id);
        JSONObject json = execute(builder.buildRequest());
        RemarkInfos remarkInfos = fromJson(RemarkInfos.class, json);
        return remarkInfos.remarkInfos;
    }

    /**
     * The fromGroupid argument is sent as "targetid", and the ids are comma-joined as in
     * moveFiles. Per-file failures come back in the list.
     */
    public ArrayList<FailInfo> moveTmpFiles(Session user, String[] fileids, String fromGroupid) throws YunException {
        SignReqBuilder builder = this.createBuilder(user.getKeyPair(), 1);
        builder.addPath("/api/tmpgroups/roamingfiles/move").addBody("targetid", fromGroupid)
                .addBody("fileids", TextUtil.join(',', fileids));
        JSONObject json = execute(builder.buildRequest());
        return fromJson(FailInfos.class, json).failInfos;
    }

    /**
     * Reads the path of the file into a FilePath model.
     */
    public FilePath getFilePath(Session user, String fileid) throws YunException {
        SignReqBuilder builder = this.createBuilder(user.getKeyPair(), 0);
        builder.addPath("/api/files/" + fileid + "/path");
        JSONObject json = execute(builder.buildRequest());
        return fromJson(FilePath.class, json);
    }

    /**
     * Takes a key pair directly instead of a Session. fileid and sid are each optional and are
     * added only when not empty, so either one, both or neither may be sent.
     */
    public String getPreviewUrl(SignKeyPair keypair, String fileid, String sid) throws YunException {
        SignReqBuilder builder = this.createBuilder(keypair, 0);
        builder.addPath("/api/files/preview");
        if (!TextUtil.isEmpty(fileid))
            builder.addParameter("fileid", fileid);
        if (!TextUtil.isEmpty(sid))
            builder.addParameter("sid", sid);

        JSONObject json = execute(builder.buildRequest());
        // optString gives an empty string when "previewurl" is missing, so callers get "" rather
        // than null.
        return json.optString("previewurl");
    }

    /**
     * Pages through collected roaming records, with sort_time, offset and count passed as query
     * parameters. The whole reply, paging data included, is read into RoamingListInfo.
     */
    public RoamingListInfo getCollectedRoamingFileInfos(Session user, Long sort_time, Long offset, Long count,
                                                        String appType) throws YunException {
        SignReqBuilder builder = this.createBuilder(user.getKeyPair(), 0);
        builder.addPath("/api/roaminginfos/collection").addParameter("sort_time", sort_time)
                .addParameter("offset", offset).addParameter("count", count)
                .addParameter("app_type", appType);
        JSONObject json = execute(builder.buildRequest());
        return fromJson(RoamingListInfo.class, json);
    }

    /**
     * Fetches a roaming record by its own id on the roaminginfos path. getLastRoamingFileInfo uses
     * a file-based path instead.
     */
    public RoamingInfo getRoamingFileInfo(Session user, String fileid) throws YunException {
        SignReqBuilder builder = this.createBuilder(user.getKeyPair(), 0);
        builder.addPath("/api/roaminginfos/" + fileid);
        JSONObject json = execute(builder.buildRequest());
        return fromJson(RoamingInfo.class, json);
    }

    /**
     * Looks up the roaming record through the file endpoint, keyed by the file id.
     */
    public RoamingInfo getLastRoamingFileInfo(Session user, String fileId) throws YunException {
        SignReqBuilder builder = this.createBuilder(user.getKeyPair(), 0);
        builder.addPath("/api/files/" + fileId + "/roaminginfo");
        JSONObject json = execute(builder.buildRequest(), true);
        return fromJson(RoamingInfo.class, json);
    }

    /**
     * Updates a roaming record. collection has three states: null leaves it out, true sends 1 and
     * false sends 0.
     */
    public RoamingInfo updateRoamingFileInfo(Session user, String fileid, Boolean collection, String status,
                                             String summary) throws YunException {
        SignReqBuilder builder = this.createBuilder(user.getKeyPair(), 1);
        builder.addPath("/api/roaminginfos/" + fileid);
        if (collection != null && collection)
            builder.addBody("collection", 1);
        else if (collection != null)
            builder.addBody("collection", 0);
        // thumbnail is sent with an empty value on every call, while status and summary are sent
        // as given.
        builder.addBody("status", status).addBody("thumbnail", "").addBody("summary", summary);
        JSONObject json = execute(builder.buildRequest(), true);
        return fromJson(RoamingInfo.class, json);
    }

    /**
     * Lists roaming records filtered by start_time and app_type, paged by sort_time, offset and
     * count, and returns the list from the RoamingInfos wrapper.
     */
    public ArrayList<RoamingInfo> getRoamingFileInfos(Session user, Long start_time, Long sort_time, Long offset,
                                                      Long count, String appType) throws YunException {
        SignReqBuilder builder = this.createBuilder(user.getKeyPair(), 0);
        builder.addPath("/api/roaminginfos").addParameter("start_time", start_time).addParameter("sort_time", sort_time)
                .addParameter("offset", offset).addParameter("count", count)
                .addParameter("app_type", appType);
        JSONObject json = execute(builder.buildRequest());
        RoamingInfos roamingInfos = fromJson(RoamingInfos.class, json);
        return roamingInfos.roamingInfos;
    }

    /**
     * Blocked replacement of roaming file oldFileid without store or object key. It is the roaming
     * counterpart of commitBlockedFile.
     */
    public FileInfo commitBlockedRoamingFile(Session user, String oldFileid,
                                             String fileName, String secureGuid, long fileSize,
                                             String hash, String fileid, String fileMeta,
                                             String... commit_metas) throws YunException {
        SignReqBuilder builder = this.createBuilder(user.getKeyPair(), 1);
        builder.addPath("/api/roamingfiles/blocked/" + oldFileid).addBody("name", fileName)
                .addBody("size", fileSize).addBody("sha1", hash)
                .addBody("storid", fileid).addBody("file_meta", fileMeta);
        if (!TextUtil.isEmpty(secureGuid)) {
            builder.addBody("secure_guid", secureGuid);
        }
        // Each commit meta is wrapped in its own commit_meta object, and the field is omitted when
        // no metas are passed.
        if (commit_metas != null && commit_metas.length > 0) {
            JSONArray metas = new JSONArray();
            for (String meta : commit_metas) {
                JSONObject obj = new JSONObject();
                try {
                    obj.put("commit_meta", meta);
                } catch (JSONException e) {
                    //empty
                }
                metas.put(obj);
            }
            builder.addBody("commit_metas", metas);
        }
        JSONObject json = execute(builder.buildRequest(), true);
        return fromJson(FileInfo.class, json);
    }

    /**
     * Finds the roaming record that matches a local path on the device given by originalDeviceid.
     */
    public RoamingInfo getMatchedRoamingFileInfo(Session user, String path,
                                                 String originalDeviceid) throws YunException {
        SignReqBuilder builder = this.createBuilder(user.getKeyPair(), 0);
        builder.addPath("/api/roaminginfo").addParameter("original_device_id", originalDeviceid)
                .addParameter("path", path);
        JSONObject json = execute(builder.buildRequest());
        return fromJson(RoamingInfo.class, json);
    }


    /**
     * Asks for an upload token with builder code 0, so every input, including size and hash,
     * travels as a query parameter. The reply is then used with commitFileToS3.
     */
    public S3UploadAuthInfo requestUploadFileToS3(Session user, String groupid, String parentid, String name,
                                                  long size, String hash) throws YunException {
        SignReqBuilder builder = this.createBuilder(user.getKeyPair(), 0);
        builder.addPath("/api/files/uptoken").addParameter("groupid", groupid).addParameter("parentid", parentid)
                .addParameter("name", name).addParameter("size", size).addParameter("hash", hash);
        JSONObject json = execute(builder.buildRequest());
        return fromJson(S3UploadAuthInfo.class, json);
    }

    /**
     * Sends the same request as requestDownloadFile (isblocks=0) but reads the reply as
     * S3DownloadInfo.
     */
    public S3DownloadInfo requestDownloadFileFromS3(Session user, String fileid) throws YunException {
        SignReqBuilder builder = this.createBuilder(user.getKeyPair(), 0);
        builder.addPath("/api/files/" + fileid + "/download").addParameter("isblocks", 0L);
        JSONObject json = execute(builder.buildRequest(), true);
        return fromJson(S3DownloadInfo.class, json);
    }

    /**
     * Uses the same path as requestBlockedUploadFile, but with builder code 0 and query
     * parameters, and returns only the upload_url string, which is "" when it is missing.
     */
    public String requestUploadFile(Session user, String groupid, String parentid, String name, long fileSize)
            throws YunException {
        SignReqBuilder builder = this.createBuilder(user.getKeyPair(), 0);
        builder.addPath("/api/files/upload/request").addParameter("groupid", groupid).addParameter("parentid", parentid)
                .addParameter("size", fileSize).addParameter("name", name);
        JSONObject json = execute(builder.buildRequest(), true);
        return json.optString("upload_url");
    }

    /**
     * Registers stored content as a file in the group. fileid goes in as "storid", and secure_guid
     * is added only when it is not empty.
     */
    public FileInfo commitFile(Session user, String groupid, String parentid, String name, String secureGuid, // NOSONAR
                               long fileSize, String sha1, String fileid) throws YunException {
        SignReqBuilder builder = this.createBuilder(user.getKeyPair(), 2);
        builder.addPath("/api/groups/" + groupid + "/files").addBody("parentid", parentid)
                .addBody("name", name).addBody("size", fileSize).addBody("sha1", sha1)
                .addBody("storid", fileid);
        if (!TextUtil.isEmpty(secureGuid)) {
            builder.addBody("secure_guid", secureGuid);
        }
        JSONObject json = execute(builder.buildRequest());
        return fromJson(FileInfo.class, json);
    }

    /**
     * Returns nothing. The result of the existence check is seen only in whether execute completes
     * or throws YunException.
     */
    public void isFileExist(Session user, String parentid, String name) throws YunException {
        SignReqBuilder builder = this.createBuilder(user.getKeyPair(), 0);
        builder.addPath("/api/groups/private/files/file_existence").addParameter("parentid", parentid)
                .addParameter("name", name);
        execute(builder.buildRequest());
    }

}
