package com.dalmerel.interfaces;

/**
 * Told how far a download has come.
 */
public interface ProgressUpdater {

    /**
     * Called after each piece is copied; done only grows, and total stays -1 when the length is
     * unknown.
     */
    void updateProgress(ProgressUnit unit);

    /**
     * Bytes done so far, of the total (-1 when the total is not known).
     */
    class ProgressUnit {
        public final long done;
        public final long total;

        public ProgressUnit(long done, long total) {
            this.done = done;
            this.total = total;
        }
    }
}
