package dratalix.phoenix6_00_1096.sql;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * Hands the rows of a running statement to its reader in blocks: first the result metadata, then
 * row buffers of getBlockSize() rows.
 */
public class WorkerQueue {

    private final LinkedBlockingQueue<Object> queue = new LinkedBlockingQueue<Object>();
    private final int blockSize;
    private volatile boolean canceled;
    private Object owner;

    public WorkerQueue(int blockSize) {
        this.blockSize = blockSize;
    }

    public void setOwner(Object owner) {
        this.owner = owner;
    }

    public void addObject(Object block) {
        queue.add(block);
    }

    public int getBlockSize() {
        return blockSize;
    }

    public boolean isCanceled() {
        return canceled;
    }
}
