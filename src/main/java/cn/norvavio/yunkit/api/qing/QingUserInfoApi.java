/*
 * Reads and changes user data: single and batch profile lookups, nickname lookup and update, the
 * roaming switch, and the client configuration. Each method signs one request with the key pair
 * from the session. The roaming switch calls build their path from the session's own user id, so
 * they act on that user.
 */
package cn.norvavio.yunkit.api.qing;

import cn.norvavio.yunkit.api.sign.SignReqBuilder;
import cn.norvavio.yunkit.exception.YunException;
import cn.norvavio.yunkit.model.qing.ClientConfig;
import cn.norvavio.yunkit.model.qing.QingUserInfo;
import cn.norvavio.yunkit.model.qing.QingUsers;
import cn.norvavio.yunkit.model.session.Session;
import cn.norvavio.yunkit.util.TextUtil;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 有关用户信息的api
 */
public class QingUserInfoApi extends QingBaseApi {

	/** 获得用户信息 */
	public QingUserInfo getUserById(Session session, String userId) throws YunException {
		SignReqBuilder builder = createBuilder(session.getKeyPair(), 0);
		builder.addPath("/api/users/" + userId);
		return fromJson(QingUserInfo.class, execute(builder.buildRequest())); 
	}
	
	/** 开启关闭漫游 */
	public void setRoamingSwitch(String sid, Session session, boolean doSwitch)
            throws YunException {
		SignReqBuilder builder = createBuilder(session.getKeyPair(), 1);
		builder.addPath("/api/users/" + session.getUserId() + "/roamingswitch");
		// The boolean is sent as 1 or 0 in the "switch" body field.
		if (doSwitch) {
			builder.addBody("switch", 1);
		} else {
			builder.addBody("switch", 0);
		}
		execute(builder.buildRequest());
	}

	public boolean getRoamingSwitch(String sid, Session session) throws YunException {
		SignReqBuilder builder = createBuilder(session.getKeyPair(), 0);
		builder.addPath("/api/users/" + session.getUserId() + "/roamingswitch");
		JSONObject json = execute(builder.buildRequest());
		// optBoolean gives false when "switch" is missing or cannot be read as a boolean, so false
		// also covers those cases.
		return json.optBoolean("switch");
	}
	
	/** 获取客户端的配置文件 */
	public ClientConfig getClientConfig(Session session) throws YunException{
		SignReqBuilder builder = createBuilder(session.getKeyPair(), 0);
		builder.addPath("/api/client_cfg");
		// Client type and config key are fixed values, so a caller cannot ask for another
		// configuration here.
		builder.addParameter("client_type", "android");
		builder.addParameter("cfg_key", "v1");
		return fromJson(ClientConfig.class, execute(builder.buildRequest()));
	}
	
	/** 批量获取用户信息*/
	public ArrayList<QingUserInfo> getUsers(
			Session session, String...userIds) throws YunException{
		SignReqBuilder builder = createBuilder(session.getKeyPair(),
				2);
		builder.addPath("/api/users");
		// All ids travel in a single "userids" body field, joined with commas.
		builder.addBody("userids", TextUtil.join(',', userIds));
		return fromJson(QingUsers.class, execute(builder.buildRequest())).qingUserInfos;
	}
	
	/** 根据nickname获取用户信息*/
	public QingUserInfo getUserByNickname(Session session, 
			String nickname) throws YunException{
		SignReqBuilder builder = createBuilder(session.getKeyPair(), 0);
		// Same path as getUsers, but here it is read through a nickname query parameter and mapped
		// to a single user.
		builder.addPath("/api/users");
		builder.addParameter("nickname", nickname);
		return fromJson(QingUserInfo.class, execute(builder.buildRequest()));
	}
	
	
	/** 修改用户昵称*/
	public void updateUserNickname(Session session, String nickName) throws YunException {
		SignReqBuilder builder = createBuilder(session.getKeyPair(),
				1);
		builder.addPath("/api/users");
		// The new nickname is sent as a query parameter rather than in the body, unlike the other
		// write calls in this class.
		builder.addParameter("nickname", nickName);
		execute(builder.buildRequest());
	}
	
}
