/*
 * Wraps the recycle bin endpoints: listing deleted files, recovering or destroying a batch by id,
 * reading one deleted file, and emptying a group's bin. Each method builds one signed request from
 * the session key pair, executes it and maps the JSON reply into model objects. The two batch
 * calls share the same id conversion and body shape.
 */
package cn.norvavio.yunkit.api.qing;

import cn.norvavio.yunkit.api.sign.SignReqBuilder;
import cn.norvavio.yunkit.exception.YunException;
import cn.norvavio.yunkit.exception.YunJsonException;
import cn.norvavio.yunkit.model.qing.FailInfo;
import cn.norvavio.yunkit.model.qing.FailInfos;
import cn.norvavio.yunkit.model.qing.FileInfo;
import cn.norvavio.yunkit.model.session.Session;
import cn.norvavio.yunkit.model.v3.RecoveryInfo;
import cn.norvavio.yunkit.model.v3.RecoveryInfos;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class QingRecycleApi extends QingBaseApi{
	/*获取云回收站文件列表*/
	public ArrayList<RecoveryInfo> getAllRecycleFiles(Session session) throws YunException{
		SignReqBuilder builder = createBuilder(session.getKeyPair(), 0);
		builder.addPath("/api/v3/recycles");
		// The list is capped at a fixed 500 entries per call, and no offset is sent.
		builder.addParameter("count", 500L);
		try {
			return fromJson(RecoveryInfos.class, execute(builder.buildRequest())).recoveryInfos;
		} catch (YunJsonException e) {
			String content = e.getMessage();
			try {
				return RecoveryInfos.getRecoveryInfos(new JSONArray(content));
			} catch (JSONException e1) {
				throw new YunException(content, e);
			}
		}
	}
	
	/*复原某个文件*/
	public ArrayList<FailInfo> regainRecycleFiles(Session session, String[] fileIds) throws YunException{
		SignReqBuilder builder = createBuilder(session.getKeyPair(), 2);
		builder.addPath("/api/v3/recycles/batch/recover");
		// With null fileIds no request is sent and null is returned; an empty array still sends an
		// empty "fileids" list.
		if (fileIds != null) {
			JSONArray jsonArray = new JSONArray();
			for (String id : fileIds) {
				// Ids are sent as numbers, so a non-numeric id throws NumberFormatException before
				// any request goes out.
				jsonArray.put(Long.parseLong(id));
			}
			builder.addBody("fileids", jsonArray);
			return fromJson(FailInfos.class, execute(builder.buildRequest())).failInfos;
		}
		return null;
	}
	
	/** 彻底删除部分文件 */
	public ArrayList<FailInfo> deleteRecycleFiles(Session session, String[] fileIds) throws YunException{
		SignReqBuilder builder = createBuilder(session.getKeyPair(), 2);
		builder.addPath("/api/v3/recycles/batch/destory");
		// Mirrors regainRecycleFiles with only the path changed: null fileIds return null with no
		// request, and each id must parse as a long.
		if (fileIds != null) {
			JSONArray jsonArray = new JSONArray();
			for (String id : fileIds) {
				jsonArray.put(Long.parseLong(id));
			}
			builder.addBody("fileids", jsonArray);
			return fromJson(FailInfos.class, execute(builder.buildRequest())).failInfos;
		}
		return null;
	}
	
	/*获取回收站已删除文件信息*/
	public FileInfo getRecycleFile(Session session, String fileId) throws YunException{
		SignReqBuilder builder = createBuilder(session.getKeyPair(), 0);
		builder.addPath("/api/files/"+fileId+"/recycle");
		return fromJson(FileInfo.class, execute(builder.buildRequest()));
	}
	
	/*彻底删除所有文件*/
	public void deleteAllRecycleFiles(Session session, String groupId) throws YunException{
		SignReqBuilder builder = createBuilder(session.getKeyPair(), 3);
		// groupId is concatenated into the path as given, without encoding.
		builder.addPath("/api/groups/"+groupId+"/recycle");
		execute(builder.buildRequest());
	}
}
