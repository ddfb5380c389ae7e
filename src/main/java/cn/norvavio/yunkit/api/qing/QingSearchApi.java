/*
 * Runs file and roaming searches over the user's own files, one group's files, and roaming
 * records. Each method signs one request with the session key pair and sends the filters as query
 * parameters. Extensions are joined by TextUtil into a single comma-separated value, and the
 * reply's list field is returned. The two file searches share the same parameter set and differ
 * only in path.
 */
package cn.norvavio.yunkit.api.qing;

import cn.norvavio.yunkit.api.sign.SignReqBuilder;
import cn.norvavio.yunkit.exception.YunException;
import cn.norvavio.yunkit.model.qing.FileInfo;
import cn.norvavio.yunkit.model.qing.FileInfos;
import cn.norvavio.yunkit.model.qing.RoamingInfo;
import cn.norvavio.yunkit.model.qing.RoamingInfos;
import cn.norvavio.yunkit.model.session.Session;
import cn.norvavio.yunkit.util.TextUtil;

import java.util.ArrayList;

/**
 * 搜索
 *
 */
public class QingSearchApi extends QingBaseApi {
	/** 搜索自己的文件 */
	public ArrayList<FileInfo> searchFiles(Session session, String searchName, String[] exts,
			Long offset, Long count, String orderBy, String order) throws YunException {
		SignReqBuilder builder = createBuilder(session.getKeyPair(), 0);
		builder.addPath("/api/files/search");
		builder.addParameter("searchname", searchName);
		// The extension array becomes one "exts" parameter joined with ',' rather than one
		// parameter per extension.
		builder.addParameter("exts", TextUtil.join(',', exts));
		builder.addParameter("offset", offset);
		builder.addParameter("count", count);
		builder.addParameter("orderby", orderBy);
		builder.addParameter("order", order);
		return fromJson(FileInfos.class, execute(builder.buildRequest())).fileInfos;
	}
	
	/** 在某个团队中搜索文件*/
	public ArrayList<FileInfo> searchGroupFiles(Session session, String groupId, String name,
	        String[] exts, Long offset, Long count, String orderBy, String order) throws YunException{
		SignReqBuilder builder = createBuilder(session.getKeyPair(), 0);
		// groupId is placed in the path unencoded.
		builder.addPath("/api/groups/"+groupId+"/files/search");
		builder.addParameter("searchname", name);
		builder.addParameter("exts", TextUtil.join(',', exts));
		builder.addParameter("offset", offset);
		builder.addParameter("count", count);
		builder.addParameter("orderby", orderBy);
		builder.addParameter("order", order);
		return fromJson(FileInfos.class, execute(builder.buildRequest())).fileInfos;
	}
	
	/** 云漫游搜索 */
	public ArrayList<RoamingInfo> searchRoamingInfos(Session session, String name,
	        String[] exts, String appType, Long sortTime, Long offset, Long count) throws YunException {
		SignReqBuilder builder = createBuilder(session.getKeyPair(), 0);
		builder.addPath("/api/roaminginfos/search");
		// Roaming search names its text filter "name", not "searchname". It orders by sort_time
		// instead of the orderby/order pair used by the file searches.
		builder.addParameter("name", name);
		builder.addParameter("exts", TextUtil.join(',', exts));
		builder.addParameter("app_type", appType);
		builder.addParameter("sort_time", sortTime);
		builder.addParameter("offset", offset);
		builder.addParameter("count", count);
		return fromJson(RoamingInfos.class, execute(builder.buildRequest())).roamingInfos;
	}
}
