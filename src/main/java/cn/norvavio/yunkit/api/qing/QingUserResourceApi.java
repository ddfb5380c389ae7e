/*
 * Manages per-user resource files addressed by a directory path and a check value. It commits a
 * file to get a fetch address, lists a directory, reads or deletes one entry, and requests its
 * download info. Everything after "/api/user_resources/" is URL-encoded by Codec as one piece, and
 * methods that name one entry build it as dir + "/" + check. Most calls pass an extra true flag to
 * execute; getUserResource does not.
 */
package cn.norvavio.yunkit.api.qing;

import cn.norvavio.yunkit.api.sign.SignReqBuilder;
import cn.norvavio.yunkit.exception.YunException;
import cn.norvavio.yunkit.model.qing.ResourceInfo;
import cn.norvavio.yunkit.model.qing.UnivDownloadInfo;
import cn.norvavio.yunkit.model.qing.UserResourceInfos;
import cn.norvavio.yunkit.model.session.Session;
import cn.norvavio.yunkit.util.Codec;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** 个人资源相关Api */
public class QingUserResourceApi extends QingBaseApi {
	
	/** 提交个人资源文件以获得拉取地址 */
	public ResourceInfo commitUserResource(Session session, String name,
			long size, String sha1, String resourceId, String storeId, String groupId, 
			String fileMetas, String...commitMetas) throws YunException {
		SignReqBuilder builder = createBuilder(session.getKeyPair(), 2);
		builder.addPath("/api/user_resources/" + Codec.urlEncode(resourceId));
		builder.addBody("name", name);
		builder.addBody("size", size);
		builder.addBody("sha1", sha1);
		// storeId goes under "store" while groupId goes under "storid"; keep this pairing when
		// editing.
		builder.addBody("store", storeId);
		builder.addBody("storid", groupId);
		builder.addBody("file_meta", fileMetas);
		// Each commit meta is wrapped as its own object, e.g. ("a","b") becomes
		// [{"commit_meta":"a"},{"commit_meta":"b"}]. With no metas given, the field is left out
		// entirely.
		if(commitMetas != null && commitMetas.length > 0){
			JSONArray jsonArray = new JSONArray();
			for (String s : commitMetas) {
				JSONObject json = new JSONObject();
				try {
					json.put("commit_meta", s);
				} catch (JSONException e) {
				}
				jsonArray.put(json);
			}
			builder.addBody("commit_metas", jsonArray);
		}
		return fromJson(ResourceInfo.class, execute(builder.buildRequest(), true));
	}
	
	/**
	 * Lists one directory; dir is encoded and appended on its own, with no check part.
	 */
	public ArrayList<ResourceInfo> dirUserResource(Session session, String dir) throws YunException{
		SignReqBuilder builder = createBuilder(session.getKeyPair(), 0);
		builder.addPath("/api/user_resources/" + Codec.urlEncode(dir));
		return fromJson(UserResourceInfos.class, execute(builder.buildRequest(), true)).resourceInfos;
	}
	
	/**
	 * @param dir 不包含check
	 */
	public ResourceInfo getUserResource(Session session, 
			String dir, String check) throws YunException {		
		SignReqBuilder builder = createBuilder(session.getKeyPair(), 0);
		// dir must not already contain check, because the path is dir + "/" + check; e.g. dir
		// "a/b" with check "c" encodes "a/b/c".
		builder.addPath("/api/user_resources/"
				+ Codec.urlEncode(dir + "/" + check));
		return fromJson(ResourceInfo.class, execute(builder.buildRequest()));
	}
	
	/**
	 * @param dir 不包含check
	 */
	public void deleteUserResource(Session session, 
			String dir, String check) throws YunException {
		
		SignReqBuilder builder = createBuilder(session.getKeyPair(), 3);
		builder.addPath("/api/user_resources/"
				+ Codec.urlEncode(dir + "/" + check));
		execute(builder.buildRequest(), true);
	}
	
	
	/**获取个人文件的下载地址
	 * @param dir 不包含check
	 */
	public UnivDownloadInfo requestDownloadUserResource(Session session, String dir,
			String check, String cacheId) throws YunException {
		SignReqBuilder builder = createBuilder(session.getKeyPair(), 0);
		builder.addPath("/api/user_resources/"
				+ Codec.urlEncode(dir + "/" + check) + "/download");
		// isblocks is fixed to 1, and the caller's cacheId is sent as "store", the same key
		// commitUserResource uses for storeId.
		builder.addParameter("isblocks", 1L);
		builder.addParameter("store", cacheId);
		return fromJson(UnivDownloadInfo.class, execute(builder.buildRequest(), true));
	}
}
