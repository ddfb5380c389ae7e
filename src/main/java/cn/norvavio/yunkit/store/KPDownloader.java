/*
 * Downloads a file block by block into a destination file, decrypting each block with RC4 and
 * checking it against the block's SHA-1, and resumes from whatever bytes the destination already
 * holds. download opens the file and records events. _download works out how many whole blocks and
 * extra bytes already exist, confirms the whole blocks with validateBlock, and fetches the rest
 * through downloadBlock with an HTTP Range request. Reading and writing share the RandomAccessFile
 * pointer, so blocks are processed in order and every failed check seeks back to the block's
 * start.
 */
package cn.norvavio.yunkit.store;

import cn.norvavio.http.Request;
import cn.norvavio.yunkit.ProgressListener;
import cn.norvavio.yunkit.api.ApiRequest;
import cn.norvavio.yunkit.exception.YunCancelException;
import cn.norvavio.yunkit.exception.YunException;
import cn.norvavio.yunkit.exception.YunHttpIOException;
import cn.norvavio.yunkit.model.qing.KPDownloadBlockInfo;
import cn.norvavio.yunkit.model.qing.KPDownloadBlocksInfo;
import cn.norvavio.yunkit.stat.YunEventRecord;
import cn.norvavio.yunkit.util.RC4;
import cn.norvavio.yunkit.util.Util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class KPDownloader extends ApiRequest {
	private static final int BLOCK_SIZE = 4 * 1024 * 1024;
	private static final int MAX_BUFFER_SIZE = 8 * 1024;

	public static void download(KPDownloadBlocksInfo info, File destinationFile, ProgressListener progressListener) throws YunException {
		// The length is taken before opening, since "rwd" mode creates a missing file and syncs
		// every content write to the device.
		long destinationFileSize = destinationFile.length();
		long st = System.currentTimeMillis();
		RandomAccessFile raf = null;
		try {
			try {
				raf = new RandomAccessFile(destinationFile, "rwd");
			} catch (FileNotFoundException e) {
				throw new YunException(e);
			}
			try {
				YunEventRecord.downloadRequest();
				_download(info, raf, destinationFileSize, progressListener);
				YunEventRecord.downloadSuccess(destinationFile, st);
			} catch (YunException e) {
				// Exception events name the first URL of block 0, whichever block failed.
				YunEventRecord.downloadException(e, info.getBlock(0).urls.get(0), st);
				throw e;
			}
		} finally {
			Util.silentlyClose(raf);
		}
	}

	private static void _download(KPDownloadBlocksInfo info, RandomAccessFile destinationFile, long destinationFileSize, ProgressListener progressListener)
			throws YunException {
		long size = info.getSize();
		// The resume arithmetic assumes every block but the last is BLOCK_SIZE bytes: with 9 MiB
		// already on disk, two whole blocks are checked and the third resumes after 1 MiB.
		long totalSize = Math.min(destinationFileSize, size);
		String secure_key = info.secure_key;

		int skipBlockCount = (int) (totalSize / BLOCK_SIZE);
		int skipYu = (int) (totalSize % BLOCK_SIZE);
		long downloadedSize = 0;
		try {
			int bc = info.getBlockCount();
			for (int i = 0; i < bc; ++i) {
				KPDownloadBlockInfo blockInfo = info.getBlock(i);
				int blockSize = (int) blockInfo.size;
				ProgressListener.Offset downloadProgressListener = null;
				if (progressListener != null) {
					downloadProgressListener = new ProgressListener.Offset(progressListener, downloadedSize, size);
				}
				long fp = destinationFile.getFilePointer();
				if (i < skipBlockCount) {
					// Hashing the block moves the file pointer to the block's end, which is where
					// the next block begins.
					if (validateBlock(destinationFile, blockInfo)) {
						downloadedSize += blockSize;
						progress(downloadProgressListener, blockSize, blockSize);
						continue;
					} else {
						destinationFile.seek(fp);
						// Once an existing block fails its hash, this block and all later ones are
						// downloaded whole.
						skipBlockCount = i;
						skipYu = 0;
					}
				}
				boolean ret = downloadBlock(destinationFile, blockInfo, skipYu, secure_key, downloadProgressListener);
				// A partial resume whose final hash fails is retried once as a full download from
				// the block's start.
				if (!ret && skipYu != 0) {
					destinationFile.seek(fp);
					ret = downloadBlock(destinationFile, blockInfo, 0, secure_key, downloadProgressListener);
				}
				if (ret) {
					skipYu = 0;
					downloadedSize += blockSize;
				} else {
					throw new YunException("block sha1 mismatch!");
				}
			}
			// Truncates anything past the downloaded data, such as the tail of a longer leftover
			// file.
			destinationFile.setLength(downloadedSize);
		} catch (IOException e) {
			throw new YunHttpIOException(e);
		}
	}

	/**
	 * Any read or hashing error counts as a mismatch, so the block is downloaded again.
	 */
	private static boolean validateBlock(RandomAccessFile destinationFile, KPDownloadBlockInfo blockInfo) {
		try {
			String blockSha1 = getSha1(destinationFile, blockInfo.size);
			if (blockSha1.equalsIgnoreCase(blockInfo.sha1)) {
				return true;
			}
		} catch (Exception e) {
		}
		return false;
	}

	private static String getSha1(RandomAccessFile destinationFile, long length) throws YunException {
		MessageDigest md = _getSha1(destinationFile, length);
		return Util.byteArrayToHexString(md.digest());
	}

	/**
	 * Hashes up to length bytes from the current file pointer and stops early at end of file. The
	 * digest is returned unfinished so that downloadBlock can keep feeding it, and a length of 0
	 * reads nothing.
	 */
	private static MessageDigest _getSha1(RandomAccessFile destinationFile, long length) throws YunException {
		try {
			MessageDigest md = MessageDigest.getInstance("SHA-1");
			byte[] buffer = new byte[MAX_BUFFER_SIZE];
			int sz;
			while (length > 0) {
				sz = destinationFile.read(buffer, 0, (int) Math.min(length, buffer.length));
				if (-1 == sz) {
					break;
				}
				md.update(buffer, 0, sz);
				length -= sz;
			}
			return md;
		} catch (NoSuchAlgorithmException e) {
			throw new YunException(e);
		} catch (IOException e) {
			throw new YunHttpIOException(e);
		}
	}

	/**
	 * A false return from the listener is how callers cancel the download.
	 */
	private static void progress(ProgressListener progressListener, long currentOffset, long totalLength) throws YunException {
		if (progressListener != null) {
			if (!progressListener.onProgress(currentOffset, totalLength)) {
				throw new YunCancelException("download request is cancelled.");
			}
		}
	}

	private static boolean downloadBlock(RandomAccessFile destinationFile, KPDownloadBlockInfo blockInfo, long skip, String secure_key, ProgressListener progressListener)
			throws YunException {
		// The bytes already on disk seed the hash, so the final SHA-1 covers the whole block.
		MessageDigest md = _getSha1(destinationFile, skip);
		// When the skipped part already covers the block, no request is made and only the hash is
		// checked.
		if (skip < blockInfo.size) {
			Request request = new Request().url(blockInfo.urls.get(0)).addHeader("Range", "bytes=" + Long.toString(skip) + "-").get();
			InputStream blockInputStream = null;
			try {
				blockInputStream = request.execute().byteStream();

				RC4 rc4 = new RC4();

				// The key is set once per call, so one keystream runs across this block's whole
				// response.
				rc4.makeKey(Util.hexStringToByteArray(secure_key));
				int sz;
				long done = skip;
				byte[] buffer = new byte[MAX_BUFFER_SIZE];
				while ((sz = blockInputStream.read(buffer)) != -1) {
					rc4.genRC4(buffer, 0, sz, buffer, 0);
					destinationFile.write(buffer, 0, sz);
					// Synced after each buffer, so a later resume sees exactly what was written.
					destinationFile.getFD().sync();
					md.update(buffer, 0, sz);
					done += sz;
					// done starts at skip, so progress is measured within the block against its
					// size.
					progress(progressListener, done, blockInfo.size);
				}

			} catch (YunCancelException e) {
				throw e;
			} catch (Exception e) {
				throw new YunException(e);
			} finally {
				Util.silentlyClose(blockInputStream);
			}
		}

		String blockSha1 = Util.byteArrayToHexString(md.digest());
		if (blockSha1.equalsIgnoreCase(blockInfo.sha1)) {
			return true;
		} else {
			return false;
		}
	}
}
