/*
 * Wraps the file-link endpoints. Each method gets a signed request builder for the session's key
 * pair from createBuilder, sets a path under /api/v3/links, and adds only the optional values that
 * are actually present. It then runs the request with execute and turns the returned JSON object
 * into a link model.
 */
package cn.norvavio.yunkit.api.v3;

import cn.norvavio.yunkit.api.qing.QingBaseApi;
import cn.norvavio.yunkit.api.sign.SignReqBuilder;
import cn.norvavio.yunkit.exception.YunException;
import cn.norvavio.yunkit.model.session.Session;
import cn.norvavio.yunkit.model.v3.links.FileLinkInfo;
import cn.norvavio.yunkit.model.v3.links.LinkCreatedInfo;
import cn.norvavio.yunkit.util.TextUtil;

import java.util.List;

public class FileLinkApi extends QingBaseApi {
    public LinkCreatedInfo getLinkCreatedInfo(Session session) throws YunException {
        SignReqBuilder builder  = createBuilder(session.getKeyPair(), 0);
        builder.addPath("/api/v3/links/create_info");
        return LinkCreatedInfo.fromJsonObject(execute(builder.buildRequest()));
    }

    /**
     * The linkId is joined into the path unescaped. The include parameter is sent only when it is
     * non-empty, so null and "" both leave it out.
     */
    public FileLinkInfo getFileLinkInfo(Session session, String linkId, String include) throws YunException {
        SignReqBuilder builder  = createBuilder(session.getKeyPair(), 0);
        builder.addPath("/api/v3/links/" + linkId);
        if (!TextUtil.isEmpty(include))
            builder.addParameter("include", include);
        return FileLinkInfo.fromJsonObject(execute(builder.buildRequest()));
    }

    /**
     * The fileid is always sent. The reset field is added only when reset is true, and then as the
     * string "true"; passing false omits the field entirely.
     */
    public FileLinkInfo createOrResetOrOpenFileLink(Session session, String fileId, boolean reset, String include) throws YunException {
        SignReqBuilder builder  = createBuilder(session.getKeyPair(), 2);
        builder.addPath("/api/v3/links");
        builder.addBody("fileid", fileId);
        if (reset)
            builder.addBody("reset", "" + reset);
        if (!TextUtil.isEmpty(include))
            builder.addBody("include", include);
        return FileLinkInfo.fromJsonObject(execute(builder.buildRequest()));
    }

    /**
     * Each field is sent only when supplied: non-empty strings, a non-null period, and a non-empty
     * unregisters list. If every optional argument is null or empty, the request carries just the
     * path.
     */
    public FileLinkInfo updateFileLink(Session session, String linkId, String range, String permission, Integer period, List<String> unregisters) throws YunException {
        SignReqBuilder builder  = createBuilder(session.getKeyPair(), 1);
        builder.addPath("/api/v3/links/" + linkId);
        if (!TextUtil.isEmpty(range))
            builder.addBody("range", range);
        if (!TextUtil.isEmpty(permission))
            builder.addBody("permission", permission);
        if (period != null)
            builder.addBody("period", period);
        if (unregisters != null && !unregisters.isEmpty())
            builder.addBody("unregisters", unregisters);
        return FileLinkInfo.fromJsonObject(execute(builder.buildRequest()));
    }

}
