/*
 * Lists the messages a user has received or sent. Both methods sign a request with the session's
 * key pair, pass filter, id and count as query parameters, and unwrap the messageInfos list from
 * the MessageInfos reply.
 */
package cn.norvavio.yunkit.api.qing;

import cn.norvavio.yunkit.api.sign.SignReqBuilder;
import cn.norvavio.yunkit.exception.YunException;
import cn.norvavio.yunkit.model.qing.MessageInfo;
import cn.norvavio.yunkit.model.qing.MessageInfos;
import cn.norvavio.yunkit.model.session.Session;

import java.util.ArrayList;

import org.json.JSONObject;

public class QingMessageApi extends QingBaseApi {
    /**
     * All three parameters are passed as given, including nulls. The list comes from the
     * messageInfos field of the mapped reply.
     */
    public ArrayList<MessageInfo> getReceivedMessages(Session session, String filter, String id,
                                                      Long count) throws YunException {
        SignReqBuilder builder = createBuilder(session.getKeyPair(), 0);
        builder.addPath("/api/messages/received");
        builder.addParameter("filter", filter);
        builder.addParameter("id", id);
        builder.addParameter("count", count);

        JSONObject resp = execute(builder.buildRequest());
        return fromJson(MessageInfos.class,resp).messageInfos;
    }

    /**
     * Identical to getReceivedMessages except that the path ends in "sent" instead of "received".
     */
    public ArrayList<MessageInfo> getSentMessages(Session session, String filter, String id,
                                                  Long count) throws YunException {
        SignReqBuilder builder = createBuilder(session.getKeyPair(), 0);
        builder.addPath("/api/messages/sent");
        builder.addParameter("filter", filter);
        builder.addParameter("id", id);
        builder.addParameter("count", count);

        JSONObject resp = execute(builder.buildRequest());
        return fromJson(MessageInfos.class,resp).messageInfos;
    }

}
