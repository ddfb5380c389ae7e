/*
 * Uploads a local file in encrypted pieces and returns one commit metadata string for each
 * uploaded block. upload wraps uploadImp with event recording, and uploadImp cuts the file into
 * blocks of up to BLOCK_SIZE bytes and hands each one to uploadBlock. uploadBlock reads the block
 * in CHUNK_SIZE pieces into the shared mBuffer, RC4-encrypts each piece in place, checksums it
 * with CRC32 and posts it through uploadChunk. The server's reply drives the loop: CONTINUE_UPLOAD
 * carries an upload_id that the next chunk of the same block needs, and BLOCK_COMPLETED ends the
 * block with its commit_meta. A KPUploadState carries the running offset, upload id and collected
 * commit metas across these calls.
 */
package cn.norvavio.yunkit.store;

import cn.norvavio.http.Request;
import cn.norvavio.http.RequestBody;
import cn.norvavio.http.URLBuilder;
import cn.norvavio.yunkit.ProgressListener;
import cn.norvavio.yunkit.api.ApiRequest;
import cn.norvavio.yunkit.exception.YunException;
import cn.norvavio.yunkit.exception.YunHttpIOException;
import cn.norvavio.yunkit.model.qing.KPUploadBlocksInfo;
import cn.norvavio.yunkit.model.store.KuaiPan.KPUploadState;
import cn.norvavio.yunkit.stat.YunEventRecord;
import cn.norvavio.yunkit.util.RC4;
import cn.norvavio.yunkit.util.Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidKeyException;
import java.util.zip.CRC32;

import org.json.JSONException;
import org.json.JSONObject;

public class KPApi extends ApiRequest {
	private static final int BLOCK_SIZE = 4 * 1024 * 1024;
	private static final int CHUNK_SIZE = 64 * 1024;
	/**
	 * One chunk buffer reused for every read, encryption and checksum in this instance;
	 * uploadChunk copies out only the bytes in use.
	 */
	private byte[] mBuffer = new byte[CHUNK_SIZE];

	/**
	 * Records a request event, then either a success event, or an exception event with the start
	 * time before rethrowing the same YunException.
	 */
	public String[] upload(KPUploadBlocksInfo info, File file, ProgressListener progressListener) throws YunException {
		long st = System.currentTimeMillis();
		try {
			YunEventRecord.uploadKPRequest();
			String[] result = uploadImp(info, file, progressListener);
			YunEventRecord.uploadKPSuccess(file, st);
			return result;
		} catch (YunException e) {
			YunEventRecord.uploadKPException(file, info, e, st);
			throw e;
		}
	}


	private String[] uploadImp(KPUploadBlocksInfo info, File file, ProgressListener progressListener) throws YunException {
		long fileSize = file.length();
		FileInputStream is;

		try {
			is = new FileInputStream(file);
		} catch (FileNotFoundException e) {
			throw new YunException(e);
		}
		KPUploadState state = new KPUploadState();
		if (progressListener != null) {
			progressListener.onProgress(0, file.length());
		}
		long totalUploadedSize = 0;

		// Block sizes come from what is left of the file, not from info: a 10 MiB file yields
		// blocks of 4, 4 and 2 MiB, and any further blocks have size 0 and are skipped without a
		// request.
		int bc = info.getBlockCount();
		try {
			for (int i = 0; i < bc; ++i) {
				int blockSize = (int) Math.min(BLOCK_SIZE, fileSize - totalUploadedSize);
				if (blockSize > 0) {
					// Each block starts at chunk position 0 and gets no listener, so progress is
					// reported only at 0 and at the full length.
					String commitMeta = uploadBlock(info, is, state, i, blockSize, 0, null);
					state.addCommitMeta(commitMeta);
				}
				totalUploadedSize += blockSize;
				state.setOffset(totalUploadedSize);
			}
		} finally {
			// Closes the stream even when a block fails, before the final progress report.
			Util.silentlyClose(is);
		}
		if (progressListener != null) {
			progressListener.onProgress(file.length(), file.length());
		}
		return state.getCommitMetas();
	}

	private String uploadBlock(KPUploadBlocksInfo info, InputStream is, KPUploadState state, int blockIndex, int blockSize, int uploadedSize,
	                           ProgressListener progressListener) throws YunException {
		// Align the resume position to the start of its chunk
		int yu = uploadedSize % CHUNK_SIZE;
		// For example, uploadedSize 100000 gives yu 34464, so the upload restarts at 65536 and the
		// file offset is moved back by the same 34464 bytes; called from uploadImp the value is
		// always 0.
		uploadedSize = uploadedSize - yu;
		long totalUploadedSize = state.getOffset() - yu;
		int chunkSize = blockSize - uploadedSize;
		while (chunkSize > 0) {
			ProgressListener.Offset uploadProgressListener = null;
			int csize = Math.min(CHUNK_SIZE, chunkSize);
			if (progressListener != null) {
				uploadProgressListener = new ProgressListener.Offset(progressListener, uploadedSize, blockSize);
			}
			try {
				// A short read is treated as a failure because the chunk's position and CRC must
				// cover exactly csize bytes.
				int sz = is.read(mBuffer, 0, csize);
				if (sz != csize) {
					throw new IOException("can not read a chunk");
				}
			} catch (IOException e) {
				throw new YunHttpIOException(e);
			}
			chunkSize -= csize;

			// A new RC4 key schedule is built from the hex secure_key for every chunk, and the
			// checksum on the next line is taken over the encrypted bytes that are actually sent.
			encryptByRC4(Util.hexStringToByteArray(info.secure_key), mBuffer, 0, csize);
			String body_sum = computeCRC32(mBuffer, 0, csize);
			ChunkUploadResult result = uploadChunk(info, blockIndex, mBuffer, csize, body_sum, uploadedSize, state.getUploadId(), uploadProgressListener);
			// BLOCK_COMPLETED ends the block at once and returns its commit_meta; if the chunks
			// run out without it, the method returns null.
			if (result.isComplete()) {
				state.setOffset(totalUploadedSize + csize);
				return result.commit_meta;
			} else if (result.needContinue()) {
				// The upload_id must be kept because uploadChunk sends it in place of the metadata
				// for every chunk after the first.
				state.setUploadId(result.upload_id);
				uploadedSize += csize;
				totalUploadedSize += csize;
				state.setOffset(totalUploadedSize);
			} else {
				// Any other stat, including the ones ChunkUploadResult lists as retryable, aborts
				// the whole upload.
				throw new YunException("kss upload chunk fail, stat:" + result.stat);
			}
		}
		return null;
	}

	/**
	 * Posts one encrypted chunk to the first node URL; chunk_pos is the chunk's byte offset inside
	 * its block.
	 */
	private ChunkUploadResult uploadChunk(KPUploadBlocksInfo info, int blockIndex, byte[] data, int length, String body_sum, int uploadedSize, String upload_id,
	                                      ProgressListener uploadProgressListener) throws YunException {
		URLBuilder uploadURLBuilder = new URLBuilder();
		uploadURLBuilder.server(info.node_urls.get(0));
		uploadURLBuilder.path("upload_block_chunk");
		uploadURLBuilder.addParameter("chunk_pos", uploadedSize);
		uploadURLBuilder.addParameter("body_sum", body_sum);

		// Only the first chunk of a block names the file and block; later chunks refer to them
		// through upload_id.
		if (uploadedSize == 0) {
			uploadURLBuilder.addParameter("file_meta", info.file_meta);
			uploadURLBuilder.addParameter("block_meta", info.getBlock(blockIndex).block_meta);
		} else {
			uploadURLBuilder.addParameter("upload_id", upload_id);
		}
		// The copy is needed because the RequestBody takes the whole array, and mBuffer holds
		// fewer than CHUNK_SIZE valid bytes in a short final chunk.
		byte[] content = new byte[length];
		System.arraycopy(data, 0, content, 0, length);
		RequestBody uploadBody = new RequestBody("application/octet-stream", content);

		Request request = new Request().url(uploadURLBuilder.build()).addHeader("Content-Type", "application/octet-stream").post(uploadBody);
		try {
			JSONObject resultData = execute(request);
			return new ChunkUploadResult(resultData);
		} catch (JSONException e) {
			throw new YunException(e);
		}
	}

	/**
	 * Parsed reply for one chunk: commit_meta is filled only for BLOCK_COMPLETED and the position
	 * fields only for CONTINUE_UPLOAD, and every stat comparison ignores case.
	 */
	private static class ChunkUploadResult {
		public String stat;
		public String commit_meta;

		public long next_pos;
		public long left_bytes;
		public String upload_id;

		public ChunkUploadResult(JSONObject jsonObject) throws JSONException {
			stat = jsonObject.getString("stat");
			if (isComplete()) {
				commit_meta = jsonObject.getString("commit_meta");
			} else if (needContinue()) {
				next_pos = jsonObject.getLong("next_pos");
				left_bytes = jsonObject.getLong("left_bytes");
				upload_id = jsonObject.getString("upload_id");
			}
		}

		public boolean needContinue() {
			return "CONTINUE_UPLOAD".equalsIgnoreCase(stat);
		}

		public boolean isComplete() {
			return "BLOCK_COMPLETED".equalsIgnoreCase(stat);
		}

		public boolean shouldRetry() {
			return "ERR_CHUNK_CORRUPTED".equalsIgnoreCase(stat) || "ERR_STORAGE_REQUEST_ERROR".equalsIgnoreCase(stat) || "ERR_STORAGE_REQUEST_FAILED".equalsIgnoreCase(stat);
		}

		public boolean isSuccess() {
			return isComplete() || needContinue();
		}
	}

	private static String computeCRC32(byte[] buffer, int byteOffset, int byteCount) {
		CRC32 crc32 = new CRC32();
		crc32.update(buffer, byteOffset, byteCount);
		// The cast keeps the low 32 bits as a signed int, so a checksum of 0xFFFFFFFF is sent as
		// "-1".
		return Integer.toString((int) crc32.getValue());
	}

	/**
	 * Encrypts the range in place, writing the output over the input bytes.
	 */
	private static void encryptByRC4(byte[] sec, byte[] buffer, int byteOffset, int byteCount) throws YunException {
		RC4 rc4 = new RC4();
		try {
			rc4.makeKey(sec);
			rc4.genRC4(buffer, byteOffset, byteCount, buffer, byteOffset);
		} catch (InvalidKeyException e) {
			throw new YunException(e);
		}
	}
}
