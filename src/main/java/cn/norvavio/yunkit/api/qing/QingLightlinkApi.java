/*
 * Manages share links for files. It covers reading, creating, receiving, verifying, downloading,
 * deleting and changing the check code of links. Each method signs a request with the session's
 * key pair, targets /api/links/ followed by either a file id or a sid, and hands it to execute.
 * Pairs of methods named ByFileid and BySid build identical requests and differ only in the name
 * of the argument placed in the path. getLightlinks times itself and reports to YunEventAgent.
 */
package cn.norvavio.yunkit.api.qing;

import cn.norvavio.yunkit.api.sign.SignReqBuilder;
import cn.norvavio.yunkit.exception.YunException;
import cn.norvavio.yunkit.model.qing.KPDownloadInfo;
import cn.norvavio.yunkit.model.qing.LightlinkInfo;
import cn.norvavio.yunkit.model.qing.LightlinkInfos;
import cn.norvavio.yunkit.model.session.Session;
import cn.norvavio.yunkit.stat.YunEventAgent;
import cn.norvavio.yunkit.util.TextUtil;

import java.util.ArrayList;

import org.json.JSONObject;

public class QingLightlinkApi extends QingBaseApi {
    /**
     * Sends the same request as getLightlinkBySid; the given id is placed directly after
     * /api/links/.
     */
    public LightlinkInfo getLightlinkByFileid(Session session, String fileid) throws YunException {
        SignReqBuilder builder = createBuilder(session.getKeyPair(), 0);
        builder.addPath("/api/links/" + fileid);

        return fromJson(LightlinkInfo.class, execute(builder.buildRequest()));
    }

    /**
     * Queries the group members path, adding userid only when it is non-empty. The reply is
     * ignored, so the check passes when execute returns and fails through the YunException it
     * throws.
     */
    public void judgeLightlinkAuthority(Session session, String id, String userid)
            throws YunException {
        SignReqBuilder builder = createBuilder(session.getKeyPair(), 0);
        builder.addPath("/api/groups/" + id + "/members");
        if (!TextUtil.isEmpty(userid)) {
            builder.addParameter("userid", userid);
        }
        execute(builder.buildRequest());
    }

    /**
     * offset and count are always sent, even when null. filter, orderby and order are added only
     * when non-empty. The call is timed under "share_files".
     */
    public ArrayList<LightlinkInfo> getLightlinks(Session session, Long offset, Long count,
            String filter, String orderby, String order) throws YunException {
        long start = System.currentTimeMillis();
        SignReqBuilder builder = createBuilder(session.getKeyPair(), 0);
        builder.addPath("/api/links");

        builder.addParameter("offset", offset);
        builder.addParameter("count", count);
        if (!TextUtil.isEmpty(filter)) {
            builder.addParameter("filter", filter);
        }
        if (!TextUtil.isEmpty(orderby)) {
            builder.addParameter("orderby", orderby);
        }
        if (!TextUtil.isEmpty(order)) {
            builder.addParameter("order", order);
        }
        JSONObject resp;
        try {
            resp = execute(builder.buildRequest());
            YunEventAgent.customWPSCloudListSuccess("share_files", System.currentTimeMillis() - start);
            return fromJson(LightlinkInfos.class, resp).lightlinkInfos;
        } catch (YunException e) {
            YunEventAgent.customWPSCloudListFail("share_files", e);
            throw e;
        }
    }

    public LightlinkInfo getLightlinkBySid(Session session, String sid) throws YunException {
        SignReqBuilder builder = createBuilder(session.getKeyPair(), 0);
        builder.addPath("/api/links/" + sid);

        return fromJson(LightlinkInfo.class, execute(builder.buildRequest()));
    }

    /**
     * When haschkcode is false, an empty "chkcode" body field is sent. When it is true, no chkcode
     * field is sent at all.
     */
    public LightlinkInfo createLightlink(Session session, String fileid, boolean haschkcode)
            throws YunException {
        SignReqBuilder builder = createBuilder(session.getKeyPair(), 2);
        builder.addPath("/api/links/" + fileid);

        if (!haschkcode) {
            builder.addBody("chkcode", "");
        }
        return fromJson(LightlinkInfo.class, execute(builder.buildRequest()));
    }

    public LightlinkInfo receiveLightlinkByFileid(Session session, String fileid, String chkcode)
            throws YunException {
        SignReqBuilder builder = createBuilder(session.getKeyPair(), 2);
        builder.addPath("/api/links/" + fileid + "/members");

        // A null or empty chkcode leaves the body without that field rather than sending an empty
        // value.
        if (!TextUtil.isEmpty(chkcode)) {
            builder.addBody("chkcode", chkcode);
        }
        JSONObject json = execute(builder.buildRequest());
        // A reply carrying a "lightlink" object is mapped in full. Otherwise a mostly-null
        // LightlinkInfo is built from the reply's "fname" text, passed as the tenth constructor
        // argument, with -1L as the sixteenth.
        if(json.optJSONObject("lightlink")!=null){
            return fromJson(LightlinkInfo.class,json);
        } else {
            String groupid = json.optString("fname");
            return new LightlinkInfo(null, null, null, null, null, null, null, null, null, groupid,
                    null, null, null, null, null, -1L, null);
        }
    }

    /**
     * Identical to receiveLightlinkByFileid, including the fallback built from "fname" when the
     * reply has no "lightlink" object.
     */
    public LightlinkInfo receiveLightlinkBySid(Session session, String sid, String chkcode)
            throws YunException {
        SignReqBuilder builder = createBuilder(session.getKeyPair(), 2);
        builder.addPath("/api/links/" + sid + "/members");

        if (!TextUtil.isEmpty(chkcode)) {
            builder.addBody("chkcode", chkcode);
        }
        JSONObject json = execute(builder.buildRequest());
        if(json.optJSONObject("lightlink")!=null){
            return fromJson(LightlinkInfo.class,json);
        } else {
            String groupid = json.optString("fname");
            return new LightlinkInfo(null, null, null, null, null, null, null, null, null, groupid,
                    null, null, null, null, null, -1L, null);
        }
    }

    public void verifyLightlinkChkcode(Session session, String sid, String chkcode)
            throws YunException {
        SignReqBuilder builder = createBuilder(session.getKeyPair(), 0);
        builder.addPath("/api/links/" + sid);

        // Null and empty codes are both sent as "", so the chkcode parameter is always present.
        // Success is signalled only by execute not throwing.
        builder.addParameter("chkcode", TextUtil.isEmpty(chkcode) ? "" : chkcode);
        execute(builder.buildRequest());
    }

    /**
     * Sends the same request as requestDownloadLightlinkByFileid. The reply is mapped into a
     * KPDownloadInfo.
     */
    public KPDownloadInfo requestDownloadLightlinkBySid(Session session, String sid)
            throws YunException {
        SignReqBuilder builder = createBuilder(session.getKeyPair(), 0);
        builder.addPath("/api/links/" + sid + "/download");

        return fromJson(KPDownloadInfo.class, execute(builder.buildRequest()));
    }

    public KPDownloadInfo requestDownloadLightlinkByFileid(Session session, String fid)
            throws YunException {
        SignReqBuilder builder = createBuilder(session.getKeyPair(), 0);
        builder.addPath("/api/links/" + fid + "/download");

        return fromJson(KPDownloadInfo.class, execute(builder.buildRequest()));
    }

    /**
     * Uses mode 3 on the link path and discards the reply; deleteLightlinkBySid builds the same
     * request.
     */
    public void deleteLightlinkByFileid(Session session, String fileid) throws YunException {
        SignReqBuilder builder = createBuilder(session.getKeyPair(), 3);
        builder.addPath("/api/links/" + fileid);

        execute(builder.buildRequest());
    }

    public void deleteLightlinkBySid(Session session, String sid) throws YunException {
        SignReqBuilder builder = createBuilder(session.getKeyPair(), 3);
        builder.addPath("/api/links/" + sid);

        execute(builder.buildRequest());
    }

    /**
     * When usechkcode is true, an empty "chkcode" body field is sent; when false, the body has no
     * chkcode. Returns the reply's "chkcode", or "" if it is absent.
     */
    public String updateLightlinkByFileid(Session session, String fileid, boolean usechkcode)
            throws YunException {
        SignReqBuilder builder = createBuilder(session.getKeyPair(), 1);
        builder.addPath("/api/links/" + fileid + "/chkcode");

        if (usechkcode) {
            builder.addBody("chkcode", "");
        }
        return execute(builder.buildRequest()).optString("chkcode");
    }

    public String updateLightlinkBySid(Session session, String sid, boolean usechkcode)
            throws YunException {
        SignReqBuilder builder = createBuilder(session.getKeyPair(), 1);
        builder.addPath("/api/links/" + sid + "/chkcode");

        if (usechkcode) {
            builder.addBody("chkcode", "");
        }
        return execute(builder.buildRequest()).optString("chkcode");
    }
}
