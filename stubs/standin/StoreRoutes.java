package standin;

import cn.norvavio.yunkit.ResultStatus;
import cn.norvavio.yunkit.util.Codec;
import cn.norvavio.yunkit.util.RC4;
import cn.norvavio.yunkit.util.Util;

import java.io.ByteArrayOutputStream;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.CRC32;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The stand-in's stores and what goes through them: upload requests and commits of files (an old
 * file id makes the earlier content a history version), roaming files and user resources, the
 * download information, and the stores' own URLs as the client's store classes speak them: ks3
 * (one PUT, a plain GET), qn (mkblk, mkfile), kp (chunked RC4 upload, ranged RC4 download) and, for
 * the international server, s3 (the AWS SDK's PUT of an object, a plain GET).
 * It offers the stores named in {@link #offered}.
 */
public class StoreRoutes {
    private static final int KP_BLOCK = 4 * 1024 * 1024;

    /** The stores the upload request accepts, in the order a request with no store picks them. */
    public final Set<String> offered = new LinkedHashSet<String>(Arrays.asList("ks3", "qn", "kp", "s3"));

    /** An earlier version of a file. */
    static class Version {
        final String id;
        final String fileid;
        final long version;
        final byte[] content;
        final String sha1;
        final long mtime;
        final String store;

        Version(String id, Drive.File file, String store) {
            this.id = id;
            this.fileid = file.id;
            this.version = file.version;
            this.content = file.content;
            this.sha1 = file.sha1;
            this.mtime = file.mtime;
            this.store = store;
        }
    }

    /** A user resource, kept under "userid/resource id". */
    static class Resource {
        final String name;
        final byte[] content;
        final String sha1;
        final String store;

        Resource(String name, byte[] content, String store) {
            this.name = name;
            this.content = content;
            this.sha1 = sha1(content);
            this.store = store;
        }
    }

    /** A kp block being uploaded: its file's key, its size and sha1, and what came so far. */
    static class KpBlock {
        final String secureKey;
        final long size;
        final String sha1;
        final ByteArrayOutputStream data = new ByteArrayOutputStream();
        String uploadId;

        KpBlock(String secureKey, long size, String sha1) {
            this.secureKey = secureKey;
            this.size = size;
            this.sha1 = sha1;
        }
    }

    private final CloudServer server;
    private final Drive drive;
    /** Contents the stores took (ks3 PUT, qn mkfile) by their sha1, for a commit to name. */
    private final Map<String, byte[]> uploaded = new HashMap<String, byte[]>();
    /** The authorization handed out for each ks3 object key. */
    private final Map<String, String> ks3Auth = new HashMap<String, String>();
    private final Set<String> qnTokens = new LinkedHashSet<String>();
    private final Map<String, byte[]> qnBlocks = new HashMap<String, byte[]>();
    /** kp blocks by block_meta and by upload_id; finished blocks by commit_meta. */
    private final Map<String, KpBlock> kpBlocks = new HashMap<String, KpBlock>();
    private final Map<String, KpBlock> kpUploads = new HashMap<String, KpBlock>();
    private final Map<String, byte[]> kpCommitted = new HashMap<String, byte[]>();
    /** The store each file's content came through, by file id. */
    private final Map<String, String> storeOf = new HashMap<String, String>();
    private final Map<String, Version> histories = new LinkedHashMap<String, Version>();
    private final Map<String, Resource> resources = new LinkedHashMap<String, Resource>();
    /** What each handed-out download URL serves, and the RC4 key of a kp block. */
    private final Map<String, byte[]> tickets = new HashMap<String, byte[]>();
    private final Map<String, String> ticketKeys = new HashMap<String, String>();
    /** The object the client's qcos download sample fetches. */
    private final byte[] qcosSample = Accounts.randomHex(512).getBytes();
    /** The access key handed out for each s3 object key, and the objects s3 took. */
    private final Map<String, String> s3Keys = new HashMap<String, String>();
    private final Map<String, byte[]> s3Objects = new HashMap<String, byte[]>();

    StoreRoutes(final CloudServer server) {
        this.server = server;
        this.drive = server.drive;

        server.route("POST", "/api/files/upload/univ_request", call -> {
            call.session();
            String store = call.json().optString("store", offered.isEmpty() ? null : offered.iterator().next());
            if (!offered.contains(store)) {
                throw Refusal.forbidden(ResultStatus.NOT_ALLOW_TYPE);
            }
            JSONObject info = new JSONObject().put("store", store);
            if ("ks3".equals(store)) {
                String key = Accounts.randomHex(8);
                ks3Auth.put(key, Accounts.randomHex(16));
                info.put("put_auth", new JSONObject().put("upload_url", server.url() + "/ks3/standin/" + key)
                        .put("authorization", ks3Auth.get(key)).put("bucket_name", "standin").put("object_key", key)
                        .put("date", new Date().toString()).put("content_type", "application/octet-stream")
                        .put("x-kss-newfilename-in-body", true));
            } else if ("qn".equals(store)) {
                String token = Accounts.randomHex(16);
                qnTokens.add(token);
                info.put("token", token).put("upload_url", server.url() + "/qn").put("expires", Drive.now() + 3600);
            } else if ("s3".equals(store)) {
                s3UploadInfo(info);
            }
            return new JSONObject().put("uploadinfo", info);
        });

        server.route("PUT", "/ks3/standin/(\\w+)", call -> {
            String auth = ks3Auth.get(call.path(1));
            if (auth == null || !auth.equals(call.header("authorization"))) {
                throw Refusal.forbidden(ResultStatus.INVALID_SIGNATURE);
            }
            String sha1 = sha1(call.body);
            uploaded.put(sha1, call.body);
            return new JSONObject().put("newfilename", sha1);
        });
        server.route("POST", "/qn/mkblk/(\\d+)", call -> {
            qnToken(call);
            if (call.body.length != Long.parseLong(call.path(1))) {
                throw Refusal.invalid(ResultStatus.INVALID_ARGUMENT);
            }
            String ctx = Accounts.randomHex(12);
            qnBlocks.put(ctx, call.body);
            CRC32 crc = new CRC32();
            crc.update(call.body);
            return new JSONObject().put("ctx", ctx).put("crc32", crc.getValue()).put("host", server.url() + "/qn")
                    .put("offset", call.body.length);
        });
        server.route("POST", "/qn/mkfile/(\\d+)", call -> {
            qnToken(call);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for (String ctx : call.body.length == 0 ? new String[0] : new String(call.body, "utf-8").split(",")) {
                if (!qnBlocks.containsKey(ctx)) {
                    throw Refusal.invalid(ResultStatus.INVALID_ARGUMENT);
                }
                out.write(qnBlocks.get(ctx));
            }
            if (out.size() != Long.parseLong(call.path(1))) {
                throw Refusal.invalid(ResultStatus.INVALID_ARGUMENT);
            }
            byte[] content = out.toByteArray();
            String sha1 = sha1(content);
            uploaded.put(sha1, content);
            return new JSONObject().put("sha1", sha1);
        });

        server.route("POST", "/api/files/upload/request", call -> {
            call.session();
            JSONArray blocks = call.json().optJSONArray("blockinfos");
            if (blocks == null) {
                throw Refusal.invalid(ResultStatus.LACK_OF_ARGUMENT);
            }
            String secureKey = Accounts.randomHex(16);
            JSONArray metas = new JSONArray();
            for (int i = 0; i < blocks.length(); i++) {
                String meta = Accounts.randomHex(8);
                JSONObject block = blocks.getJSONObject(i);
                kpBlocks.put(meta, new KpBlock(secureKey, block.getLong("size"), block.getString("sha1")));
                metas.put(new JSONObject().put("block_meta", meta).put("is_existed", 0));
            }
            return new JSONObject().put("file_meta", Accounts.randomHex(8)).put("secure_key", secureKey)
                    .put("node_urls", new JSONArray().put(server.url() + "/kp")).put("block_metas", metas);
        });
        server.route("POST", "/kp/upload_block_chunk", call -> {
            KpBlock block = call.param("upload_id") != null ? kpUploads.get(call.param("upload_id"))
                    : kpBlocks.get(call.param("block_meta"));
            CRC32 crc = new CRC32();
            crc.update(call.body);
            if (block == null || !Integer.toString((int) crc.getValue()).equals(call.param("body_sum"))
                    || Long.parseLong(call.param("chunk_pos")) != block.data.size()) {
                return new JSONObject().put("stat", "ERR_CHUNK_CORRUPTED");
            }
            block.data.write(rc4(block.secureKey, call.body));
            if (block.data.size() < block.size) {
                if (block.uploadId == null) {
                    block.uploadId = Accounts.randomHex(8);
                    kpUploads.put(block.uploadId, block);
                }
                return new JSONObject().put("stat", "CONTINUE_UPLOAD").put("next_pos", block.data.size())
                        .put("left_bytes", block.size - block.data.size()).put("upload_id", block.uploadId);
            }
            if (!sha1(block.data.toByteArray()).equals(block.sha1)) {
                return new JSONObject().put("stat", "ERR_CHUNK_CORRUPTED");
            }
            String commitMeta = Accounts.randomHex(8);
            kpCommitted.put(commitMeta, block.data.toByteArray());
            return new JSONObject().put("stat", "BLOCK_COMPLETED").put("commit_meta", commitMeta);
        });

        server.route("POST", "/api/groups/(\\d+)/(?:files_blocked|files/commit)", call -> {
            Accounts.User user = call.session().user;
            byte[] content = committed(call);
            String old = call.json().optString("secure_guid", null);
            Drive.File file = old == null ? drive.add(user, Drive.FILE, call.path(1),
                    call.json().optString("parentid", Drive.ROOT), call.need("name")) : drive.file(old, user);
            return new JSONObject().put("fileinfo", Drive.fileJson(update(file, call, content, old != null)));
        });
        server.route("PUT", "/api/roamingfiles/(?:blocked/(\\d+)|(\\d+)/commit)", call -> {
            Drive.File file = drive.file(call.path(1) != null ? call.path(1) : call.path(2), call.session().user);
            return new JSONObject().put("fileinfo", Drive.fileJson(update(file, call, committed(call), true)));
        });
        server.route("POST", "/api/user_resources/([^/]+)", call -> {
            Accounts.User user = call.session().user;
            byte[] content = committed(call);
            Resource resource = new Resource(call.need("name"), content, call.json().optString("store"));
            resources.put(user.id + "/" + decode(call.path(1)), resource);
            return resourceJson(user.id + "/" + decode(call.path(1)), resource);
        });
        server.route("GET", "/api/user_resources/([^/]+)", call -> {
            call.session();
            String path = decode(call.path(1));
            if (path.contains("/")) {
                return resourceJson(path, resource(path));
            }
            JSONArray list = new JSONArray();
            for (Map.Entry<String, Resource> entry : resources.entrySet()) {
                if (entry.getKey().startsWith(path + "/")) {
                    list.put(resourceJson(entry.getKey(), entry.getValue()));
                }
            }
            return new JSONObject().put("resourceinfos", list);
        });
        server.route("DELETE", "/api/user_resources/([^/]+)", call -> {
            String path = decode(call.path(1));
            resource(path);
            if (!path.startsWith(call.session().user.id + "/")) {
                throw Refusal.forbidden(ResultStatus.PERMISSION_DENIED);
            }
            resources.remove(path);
            return new JSONObject();
        });

        server.route("GET", "/api/files/(\\d+)/download", call -> {
            Drive.File file = drive.file(call.path(1), call.session().user);
            return new JSONObject().put("fileinfo", downloadInfo(storeOf(file), file.content, file.sha1));
        });
        server.route("GET", "/api/history/(\\d+)", call -> {
            Drive.File file = drive.file(call.path(1), call.session().user);
            List<JSONObject> list = new ArrayList<JSONObject>();
            for (Version version : histories.values()) {
                if (version.fileid.equals(file.id)) {
                    list.add(0, new JSONObject().put("id", version.id).put("fileid", version.fileid)
                            .put("fver", version.version).put("fsha", version.sha1)
                            .put("fsize", version.content.length).put("mtime", version.mtime));
                }
            }
            return new JSONObject().put("histories", new JSONArray(list));
        });
        server.route("GET", "/api/history/(\\d+)/download", call -> {
            Version version = histories.get(call.path(1));
            if (version == null) {
                throw Refusal.notFound(ResultStatus.FILE_NOT_EXISTS);
            }
            drive.file(version.fileid, call.session().user);
            return new JSONObject().put("fileinfo", downloadInfo(version.store, version.content, version.sha1));
        });
        server.route("GET", "/api/user_resources/([^/]+)/download", call -> {
            call.session();
            Resource resource = resource(decode(call.path(1)));
            return downloadInfo(resource.store, resource.content, resource.sha1);
        });
        server.route("GET", "/api/files/qcos/dl", call -> {
            call.session();
            return downloadInfo("qcos", qcosSample, sha1(qcosSample));
        });

        server.route("GET", "/(ks3|qn|qcos|s3)/get/(\\w+)", call ->
                new Reply(200, "application/octet-stream", ticket(call.path(2))));
        server.route("GET", "/kp/get/(\\w+)", call -> {
            byte[] plain = ticket(call.path(1));
            byte[] block = rc4(ticketKeys.get(call.path(1)), plain);
            String range = call.header("Range");
            int from = range == null ? 0 : Integer.parseInt(range.replaceAll("bytes=(\\d+)-.*", "$1"));
            return new Reply(range == null ? 200 : 206, "application/octet-stream",
                    Arrays.copyOfRange(block, Math.min(from, block.length), block.length));
        });
        s3Routes();
    }

    /** Temporary credentials for a new object key, in the upload request's answer. */
    private void s3UploadInfo(JSONObject info) throws JSONException {
        String key = Accounts.randomHex(8);
        s3Keys.put(key, Accounts.randomHex(10));
        info.put("accesskey", s3Keys.get(key)).put("secretkey", Accounts.randomHex(20))
                .put("sessiontoken", Accounts.randomHex(16)).put("bucket", "standin-s3").put("key", key)
                .put("expires", Drive.now() + 3600);
    }

    /** The AWS SDK's PUT of an object (path style, unchunked body) signed with the access key handed out for it. */
    private void s3Routes() {
        server.route("PUT", "/standin-s3/(\\w+)", call -> {
            String auth = call.header("Authorization");
            // Only the access key in the Credential part of the Authorization header is checked,
            // and the body is stored without any signature check; Amazon S3 instead recomputes the
            // Signature Version 4 signature from the secret key and the request, and rejects the
            // PUT when the two differ.
            if (!s3Keys.containsKey(call.path(1)) || auth == null
                    || !auth.contains("Credential=" + s3Keys.get(call.path(1)) + "/")) {
                throw Refusal.forbidden(ResultStatus.INVALID_SIGNATURE);
            }
            s3Objects.put(call.path(1), call.body);
            return new Reply(200, "application/xml", new byte[0]).header("ETag", "\"" + Codec.getMd5(call.body) + "\"");
        });
    }

    private void qnToken(Call call) throws Refusal {
        String auth = call.header("Authorization");
        if (auth == null || !qnTokens.contains(auth.replaceFirst("^UpToken ", ""))) {
            throw Refusal.forbidden(ResultStatus.INVALID_SIGNATURE);
        }
    }

    /**
     * The content a commit names: the kp blocks of its commit_metas, what s3 took under its key, or
     * what ks3 or qn took under its sha1. Its size and sha1 must be the ones the commit sends.
     */
    private byte[] committed(Call call) throws Exception {
        JSONObject body = call.json();
        byte[] content = body.has("key") ? s3Objects.get(body.getString("key")) : uploaded.get(call.need("sha1"));
        if ("kp".equals(body.optString("store"))) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            JSONArray metas = body.optJSONArray("commit_metas");
            for (int i = 0; metas != null && i < metas.length(); i++) {
                byte[] block = kpCommitted.get(metas.getJSONObject(i).optString("commit_meta"));
                if (block == null) {
                    throw Refusal.invalid(ResultStatus.ERR_STORAGE_COMMIT_ERROR);
                }
                out.write(block);
            }
            content = out.toByteArray();
        }
        if (content == null || content.length != body.optLong("size", -1) || !sha1(content).equals(body.getString("sha1"))) {
            throw Refusal.invalid(ResultStatus.FILE_NOT_UPLOADED);
        }
        return content;
    }

    /** Gives the file the committed content and name; what an old file held becomes a history version. */
    private Drive.File update(Drive.File file, Call call, byte[] content, boolean old) throws Exception {
        String name = call.need("name");
        drive.checkName(file.groupid, file.parentid, name, file);
        if (old) {
            Version version = new Version(drive.nextId(), file, storeOf(file));
            histories.put(version.id, version);
            file.version++;
        }
        file.name = name;
        file.setContent(content);
        storeOf.put(file.id, call.json().has("key") ? "s3" : call.json().optString("store"));
        return file;
    }

    /** The store the file's content came through; the first offered one for content that came through none. */
    private String storeOf(Drive.File file) {
        return storeOf.containsKey(file.id) ? storeOf.get(file.id) : offered.iterator().next();
    }

    private Resource resource(String path) throws Refusal {
        Resource resource = resources.get(path);
        if (resource == null) {
            throw Refusal.notFound(ResultStatus.NOT_EXIST);
        }
        return resource;
    }

    private static JSONObject resourceJson(String path, Resource resource) throws JSONException {
        return new JSONObject().put("id", path.substring(path.indexOf('/') + 1)).put("userid", path.substring(0, path.indexOf('/')))
                .put("name", resource.name).put("size", resource.content.length).put("sha1", resource.sha1);
    }

    /**
     * What a download needs from the store the content is in: a URL and the sha1 for ks3, qn and
     * qcos, and the md5 too for s3;
     * for kp the blocks (4 MiB each), each with its URL and sha1, and the RC4 key they are sent
     * under.
     */
    private JSONObject downloadInfo(String store, byte[] content, String sha1) throws JSONException {
        JSONObject info = new JSONObject().put("store", store).put("sha1", sha1);
        if ("s3".equals(store)) {
            info.put("md5", Codec.getMd5(content));
        }
        if (!"kp".equals(store)) {
            return info.put("url", server.url() + "/" + store + "/get/" + ticket(content, null));
        }
        String key = Accounts.randomHex(16);
        JSONArray blocks = new JSONArray();
        for (int from = 0; from < content.length; from += KP_BLOCK) {
            byte[] block = Arrays.copyOfRange(content, from, Math.min(content.length, from + KP_BLOCK));
            blocks.put(new JSONObject().put("size", block.length).put("sha1", sha1(block))
                    .put("urls", new JSONArray().put(server.url() + "/kp/get/" + ticket(block, key))));
        }
        return info.put("secure_key", key).put("blocks", blocks);
    }

    private String ticket(byte[] content, String key) {
        String ticket = Accounts.randomHex(12);
        tickets.put(ticket, content);
        ticketKeys.put(ticket, key);
        return ticket;
    }

    private byte[] ticket(String ticket) throws Refusal {
        if (!tickets.containsKey(ticket)) {
            throw Refusal.notFound(ResultStatus.NOT_EXIST);
        }
        return tickets.get(ticket);
    }

    /** RC4 from the key's start over the whole of data, as the kp client runs it per chunk and per block. */
    private static byte[] rc4(String hexKey, byte[] data) throws Exception {
        RC4 rc4 = new RC4();
        rc4.makeKey(Util.hexStringToByteArray(hexKey));
        byte[] out = new byte[data.length];
        rc4.genRC4(data, 0, data.length, out, 0);
        return out;
    }

    static String sha1(byte[] data) {
        try {
            return Codec.byteArrayToHexString(MessageDigest.getInstance("SHA-1").digest(data));
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String decode(String raw) throws Exception {
        return URLDecoder.decode(raw, "utf-8");
    }
}
