/*
 * Creates, modifies and deletes notes. Each method signs a request with the session's key pair on
 * a path under /api/notes and executes it. Create and modify map the reply to a NoteInfo, while
 * delete returns only the reply's message text.
 */
package cn.norvavio.yunkit.api.qing;

import cn.norvavio.yunkit.api.sign.SignReqBuilder;
import cn.norvavio.yunkit.exception.YunException;
import cn.norvavio.yunkit.model.qing.NoteInfo;
import cn.norvavio.yunkit.model.session.Session;

public class QingNoteApi extends QingBaseApi {
    /**
     * The group id is sent as a body field rather than placed in the path, as newFolder does.
     */
    public NoteInfo createNote(Session session, String groupid, String title, String content)
            throws YunException {
        SignReqBuilder builder = createBuilder(session.getKeyPair(), 2);
        builder.addPath("/api/notes");

        builder.addBody("groupid", groupid);
        builder.addBody("title", title);
        builder.addBody("content", content);
        return fromJson(NoteInfo.class, execute(builder.buildRequest()));
    }

    /**
     * Returns the reply's "msg" text, or "" when the reply has none.
     */
    public String deleteNote(Session session, String fileId) throws YunException {
        SignReqBuilder builder = createBuilder(session.getKeyPair(), 3);
        builder.addPath("/api/notes/" + fileId);

        return execute(builder.buildRequest()).optString("msg");
    }

    /**
     * Title and content are both sent on every call, including when either one is null.
     */
    public NoteInfo modifyNote(Session session, String fileId, String title, String content)
            throws YunException {
        SignReqBuilder builder = createBuilder(session.getKeyPair(), 1);
        builder.addPath("/api/notes/" + fileId);

        builder.addBody("title", title);
        builder.addBody("content", content);
        return fromJson(NoteInfo.class, execute(builder.buildRequest()));
    }
}
