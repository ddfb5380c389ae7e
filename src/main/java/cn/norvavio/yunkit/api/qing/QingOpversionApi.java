/*
 * Reads roaming records from the server by opversion: one method fetches the highest opversion for
 * the session's user, and the other pages raw roaming records relative to given opversions. The
 * paging method also reports load time or failure to YunEventAgent. Both sign their request with
 * the session key pair through the builder from QingBaseApi.
 */
package cn.norvavio.yunkit.api.qing;

import cn.norvavio.yunkit.api.sign.SignReqBuilder;
import cn.norvavio.yunkit.exception.YunException;
import cn.norvavio.yunkit.model.qing.RoamingInfo;
import cn.norvavio.yunkit.model.qing.RoamingInfos;
import cn.norvavio.yunkit.model.session.Session;
import cn.norvavio.yunkit.stat.YunEventAgent;

import java.util.ArrayList;

import org.json.JSONObject;

public class QingOpversionApi extends QingBaseApi{

	public QingOpversionApi(){
		super();
	}
	/*此接口用获取用户漫游opversion最大值*/
	public long getMaxOpversion(Session session) throws YunException{
		SignReqBuilder builder = createBuilder(session.getKeyPair(), 0);
		builder.addPath("/api/roaminginfos/max_opversion");
		JSONObject json = execute(builder.buildRequest());
		// optLong yields 0 when the response has no "opversion" key, so a result of 0 also covers
		// a missing value.
		return json.optLong("opversion");
	}
	
	/*获取用户的所有漫游信息*/
	public ArrayList<RoamingInfo> getRawRoamingInfosByOpversion(Session session,
			Long sortOpversion, Long sinceOpversion, Long count, String appType) throws YunException {
		// Start time for the elapsed figure sent with the success event; it spans the request and
		// response but not the JSON mapping on the return line.
		long start = System.currentTimeMillis();
		SignReqBuilder builder = createBuilder(session.getKeyPair(), 0);
		builder.addPath("/api/raw_roaminginfos");
		builder.addParameter("sort_opversion", sortOpversion);
		builder.addParameter("since_opversion", sinceOpversion);
		builder.addParameter("count", count);
		builder.addParameter("app_type", appType);
		try {
			JSONObject json = execute(builder.buildRequest());
			YunEventAgent.customEventLoadRoamingSuccess(System.currentTimeMillis() - start);
			return fromJson(RoamingInfos.class, json).roamingInfos;
		} catch (YunException e) {
			YunEventAgent.customEventLoadRoamingFail(e);
			throw e;
		}
	}
}
