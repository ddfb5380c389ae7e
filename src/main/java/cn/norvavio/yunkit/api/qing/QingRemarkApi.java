/*
 * Covers comment cards on files: reading a file's card and its remark list, posting and deleting
 * remarks, pinning them, and reading a remark's reply thread. Each method signs one request with
 * the session key pair and maps the JSON reply. Calls that act on a single remark put the remark
 * id straight into the "/api/remarks/" path.
 */
package cn.norvavio.yunkit.api.qing;

import cn.norvavio.yunkit.api.sign.SignReqBuilder;
import cn.norvavio.yunkit.exception.YunException;
import cn.norvavio.yunkit.model.qing.CardInfo;
import cn.norvavio.yunkit.model.qing.RemarkInfo;
import cn.norvavio.yunkit.model.qing.RemarkInfos;
import cn.norvavio.yunkit.model.session.Session;

import java.util.ArrayList;

/**
 * 评论接口
 */
public class QingRemarkApi extends QingBaseApi{
	
	/*根据文件ID获取评论卡片的信息*/
	public CardInfo getCard(Session session, String fileId, String type) throws YunException{
		SignReqBuilder builder = createBuilder(session.getKeyPair(), 0);
		builder.addPath("/api/cards/" + fileId);
		// The same type value is sent as "filter" here and in getRemarks, so a card and its list
		// can be read with one filter.
		builder.addParameter("filter", type);
		return fromJson(CardInfo.class, execute(builder.buildRequest()));
	}
	
	/*获取某个卡片的评论列表*/
	public ArrayList<RemarkInfo> getRemarks(Session session, 
			String fileId, String type, String remarkID, Long count) throws YunException{
		SignReqBuilder builder = createBuilder(session.getKeyPair(), 0);
		builder.addPath("/api/cards/" + fileId + "/remarks");
		builder.addParameter("filter", type);
		// remarkID and count are added as the "id" and "count" query values alongside the filter.
		builder.addParameter("id", remarkID);
		builder.addParameter("count", count);
		return  fromJson(RemarkInfos.class, execute(builder.buildRequest())).remarkInfos;
	}
	
	/*发表评论或回复*/
	public RemarkInfo createRemark(Session session, 
			String cardID, String remarkID, String content) throws YunException{
		SignReqBuilder builder = createBuilder(session.getKeyPair(), 2);
		builder.addPath("/api/remarks");
		builder.addBody("cardid", cardID);
		// The remark being answered goes in "parentid" and the target card in "cardid".
		builder.addBody("parentid", remarkID);
		builder.addBody("content", content);
		return fromJson(RemarkInfo.class, execute(builder.buildRequest()));
	}
	
	/*根据评论ID删除评论或回复*/
	public void deleteRemark(Session session, String remarkID) throws YunException{
		SignReqBuilder builder = createBuilder(session.getKeyPair(), 3);
		builder.addPath("/api/remarks/" + remarkID);
		execute(builder.buildRequest());
	}
	
	/*根据评论ID返回该评论中所有回复评论*/
	public ArrayList<RemarkInfo> getConversations(Session session, String remarkID) throws YunException{
		SignReqBuilder builder = createBuilder(session.getKeyPair(), 0);
		builder.addPath("/api/remarks/" + remarkID + "/conversation");
		// Replies come back in the same RemarkInfos wrapper as getRemarks, so both calls yield
		// RemarkInfo lists.
		return fromJson(RemarkInfos.class, execute(builder.buildRequest())).remarkInfos;
	}
	
	/*置顶或取消置顶评论*/
	public void setTopRemark(Session session, String remarkID,
	        String isTop) throws YunException {
		// Uses the same path as deleteRemark but a different builder mode. The pin state is
		// carried in the "istop" body field as the caller's string.
		SignReqBuilder builder = createBuilder(session.getKeyPair(), 1);
		builder.addPath("/api/remarks/" + remarkID);
		builder.addBody("istop", isTop);
		execute(builder.buildRequest());
	}
	
}
