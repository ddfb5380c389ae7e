/*
 * Uploads a file in blocks of up to BLOCK_SIZE bytes, then asks the server to assemble them,
 * resuming from state saved for the file. uploadImp loads a QiNiuUploadBlockConfig, whose
 * QiNiuUploadState holds the offset and the block contexts returned so far. It saves that state on
 * failure and completes it on success. The private upload skips to the saved offset, sends each
 * block with createBlock through retryUploadBlock, and finally posts the collected contexts with
 * createFile.
 */
package cn.norvavio.yunkit.store;

import cn.norvavio.http.Request;
import cn.norvavio.http.RequestBody;
import cn.norvavio.yunkit.ProgressListener;
import cn.norvavio.yunkit.api.ApiRequest;
import cn.norvavio.yunkit.exception.YunCancelException;
import cn.norvavio.yunkit.exception.YunException;
import cn.norvavio.yunkit.exception.YunHttpIOException;
import cn.norvavio.yunkit.model.store.QiNiu.CreateBlockResponse;
import cn.norvavio.yunkit.model.store.QiNiu.QiNiuUploadBlockConfig;
import cn.norvavio.yunkit.model.store.QiNiu.QiNiuUploadInfo;
import cn.norvavio.yunkit.model.store.QiNiu.QiNiuUploadResult;
import cn.norvavio.yunkit.model.store.QiNiu.QiNiuUploadState;
import cn.norvavio.yunkit.stat.YunEventRecord;
import cn.norvavio.yunkit.util.FileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.zip.CRC32;

import org.json.JSONObject;

public class QiNiuApi extends ApiRequest {
	private static final int BLOCK_SIZE = 4 * 1024 * 1024;
	/**
	 * Holds one full block; only full-size blocks are read into it, because createBlock sends the
	 * whole array.
	 */
	private byte[] mBuffer = new byte[BLOCK_SIZE];

	public QiNiuUploadResult upload(QiNiuUploadInfo qiNiuUploadInfo, File from, ProgressListener progressListener) throws YunException {
		long st = System.currentTimeMillis();
		try {
			YunEventRecord.uploadQNRequest();
			if (progressListener != null) {
				progressListener.onProgress(0, from.length());
			}
			QiNiuUploadResult result = uploadImp(qiNiuUploadInfo, from, progressListener);
			YunEventRecord.uploadQNSuccess(from, st);
			if (progressListener != null) {
				progressListener.onProgress(from.length(), from.length());
			}
			return result;
		} catch (YunException e) {
			// A host lookup failure only adds a one-second pause before the exception event; no
			// retry is made here.
			if ("UnknownHostException".equalsIgnoreCase(e.getSimpleName())) {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e1) {
				}
			}
			YunEventRecord.uploadQNException(from, qiNiuUploadInfo, e, st);
			throw e;
		}
	}

	public QiNiuUploadResult uploadImp(QiNiuUploadInfo qiNiuUploadInfo, File file, ProgressListener progressListener) throws YunException {
		QiNiuUploadBlockConfig config = new QiNiuUploadBlockConfig(file);
		// load restores any earlier state for this file, so an upload that failed after some
		// blocks starts again at the saved offset.
		config.load();
		QiNiuUploadState qiNiuUploadState = config.getQiNiuUploadState();

		FileInputStream is = null;
		try {
			is = new FileInputStream(file);
			QiNiuUploadResult result = upload(qiNiuUploadInfo, is, qiNiuUploadState, file.length(), progressListener);
			config.completeUpload();
			return result;
		} catch (FileNotFoundException e) {
			// Each failure path saves the state before rethrowing, so blocks already acknowledged
			// are not sent again.
			config.save();
			throw new YunException(e);
		} catch (IOException ex) {
			config.save();
			throw new YunHttpIOException(ex);
		} catch (YunException e) {
			config.save();
			throw e;
		} finally {
			FileUtil.silentlyClose(is);
		}
	}

	private QiNiuUploadResult upload(QiNiuUploadInfo qiNiuUploadInfo, FileInputStream is, QiNiuUploadState state, long totalSize, ProgressListener progressListener)
			throws IOException, YunException {
		// Resumes by skipping the bytes already counted in the saved offset.
		is.skip(state.getOffset());
		// The test is strictly greater, so the last block is always sent below: a fresh 10 MiB
		// file sends 4 and 4 MiB here and 2 MiB after, and an 8 MiB file sends one block here and
		// the remaining 4 MiB below.
		while (totalSize - state.getOffset() > BLOCK_SIZE) {
			if (is.read(mBuffer, 0, BLOCK_SIZE) != BLOCK_SIZE) {
				throw new IOException("can not read a chunk");
			}
			retryUploadBlock(state, qiNiuUploadInfo.upload_url, qiNiuUploadInfo.token, BLOCK_SIZE, mBuffer);
			// Cancellation is checked only after full blocks, once the state has already been
			// advanced.
			if (progressListener != null && !progressListener.onProgress(state.getOffset(), totalSize)) {
				throw new YunCancelException("upload request is cancelled.");
			}
		}
		int lastSize = (int) (totalSize - state.getOffset());
		if (lastSize > 0) {
			// Allocated at the exact size because the request body is the whole array.
			byte[] lastBlock = new byte[lastSize];
			if (is.read(lastBlock, 0, lastSize) != lastSize) {
				throw new IOException("can not read a chunk");
			}
			retryUploadBlock(state, qiNiuUploadInfo.upload_url, qiNiuUploadInfo.token, lastSize, lastBlock);
		}
		// createFile posts to upload_url, not to the next host kept in the state.
		return createFile(qiNiuUploadInfo.upload_url, qiNiuUploadInfo.token, totalSize, state.getCtxs());
	}

	private void retryUploadBlock(QiNiuUploadState state, String upload_url, String token, long size, byte[] buffer) throws YunException {
		// The local CRC32 is compared with the one the server returns; on a mismatch the state is
		// left untouched, so a resumed upload starts again with this block.
		long crc = computeCRC32(buffer, 0, (int) size);
		CreateBlockResponse createBlockResponse = createBlock(upload_url, token, size, buffer);
		if (crc != createBlockResponse.crc32) {
			throw new YunException("CRC32 NOT MATCH!");
		}
		state.setOffset(state.getOffset() + size);
		state.addCtx(createBlockResponse.ctx);
		state.setNextHost(createBlockResponse.host);
		state.setLastCtx(createBlockResponse.ctx);
	}

	/**
	 * Returns the checksum as an unsigned value from 0 to 2^32 - 1 in a long.
	 */
	private long computeCRC32(byte[] buffer, int byteOffset, int byteCount) {
		CRC32 crc32 = new CRC32();
		crc32.update(buffer, byteOffset, byteCount);
		return crc32.getValue();
	}

	/**
	 * Creates a block of chunkSize bytes by POSTing to url/mkblk/size, with the token sent as
	 * UpToken authorization.
	 */
	private CreateBlockResponse createBlock(String url, String token, long chunkSize, byte[] chunk) throws YunException {
		RequestBody uploadBody = new RequestBody("application/octet-stream", chunk);
		Request request = new Request().url(url + "/mkblk/" + chunkSize)
				.addHeader("Content-Type", "application/octet-stream")
				.addHeader("Authorization", "UpToken " + token)
				.post(uploadBody);
		JSONObject resultData = execute(request);
		return CreateBlockResponse.fromJsonObject(resultData);
	}

	/**
	 * Uses the same request form as createBlock, sent to next/bput/lastCtx/size.
	 */
	private CreateBlockResponse uploadBlock(String next, String token, String lastCtx, long chunkSize, byte[] chunk) throws YunException {
		RequestBody uploadBody = new RequestBody("application/octet-stream", chunk);
		Request request = new Request().url(next + "/bput/" + lastCtx + "/" + chunkSize)
				.addHeader("Content-Type", "application/octet-stream")
				.addHeader("Authorization", "UpToken " + token)
				.post(uploadBody);
		JSONObject resultData = execute(request);
		return CreateBlockResponse.fromJsonObject(resultData);
	}

	/**
	 * Sends the collected block contexts as a plain text body to /mkfile/size, where size is the
	 * total file length.
	 */
	private QiNiuUploadResult createFile(String next, String token, long size, String hashCode) throws YunException {
		RequestBody uploadBody = new RequestBody("text/plain", hashCode);
		Request request = new Request().url(next + "/mkfile/" + size)
				.addHeader("Content-Type", "text/plain")
				.addHeader("Authorization", "UpToken " + token)
				.post(uploadBody);
		JSONObject resultData = execute(request);
		return QiNiuUploadResult.fromJsonObject(resultData);
	}


}
