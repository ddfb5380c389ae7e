package cn.norvavio.yunkit;

/**
 * Transfer progress; answering false cancels the transfer.
 */
public interface ProgressListener {

    boolean onProgress(long current, long total);

    /**
     * Reports a part of a transfer as progress of the whole: offset is added to each current value
     * and total replaces the part's length.
     */
    class Offset implements ProgressListener {
        private final ProgressListener listener;
        private final long offset;
        private final long total;

        public Offset(ProgressListener listener, long offset, long total) {
            this.listener = listener;
            this.offset = offset;
            this.total = total;
        }

        @Override
        public boolean onProgress(long current, long length) {
            return listener.onProgress(offset + current, total);
        }
    }
}
