/*
 * Tests AssetLoadWorker against a real CacheWriter in a temporary folder. Each run takes one
 * request from the front of requestQueue: a write lands in the store, and a read ends up in
 * completedQueue with the record's bytes. processLastRequest instead takes the request at the
 * back.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AssetLoadWorkerTest {

    @TempDir
    File dir;

    final byte[] record = {1, 2, 3, 4, 5};

    CacheWriter store() {
        return new CacheWriter(0, new DataFile(new File(dir, "main.idx")), new DataFile(new File(dir, "main.dat")), 5000);
    }

    @Test
    void runWritesThenHandsReadsToCompletedQueue() {
        CacheWriter store = store();
        AssetLoadWorker worker = new AssetLoadWorker();
        FileRequest write = new FileRequest(0, store, 7, record);
        FileRequest read = new FileRequest(1, store, 7, null);
        worker.requestQueue.addLast(write);
        worker.requestQueue.addLast(read);

        // Only the write at the front is handled here; the read waits for the second run.
        worker.run();
        assertArrayEquals(record, store.read(7, 0));
        // A finished write keeps no reference to the record bytes.
        assertNull(write.data);

        worker.run();
        assertSame(read, worker.completedQueue.pollFirst());
        assertArrayEquals(record, read.data);
    }

    @Test
    void processLastRequestRequeuesReadsAtTheFront() {
        CacheWriter store = store();
        store.writeRecord(7, record, record.length);
        AssetLoadWorker worker = new AssetLoadWorker();
        FileRequest other = new FileRequest(1, store, 8, null);
        FileRequest read = new FileRequest(1, store, 7, null);
        worker.requestQueue.addLast(other);
        worker.requestQueue.addLast(read);

        // The read of key 7 is last in the queue, so it is the one handled, ahead of the read of
        // key 8.
        worker.processLastRequest();
        assertArrayEquals(record, read.data);
        // The read goes back in at the front, so the queue order turns from other, read into read,
        // other.
        assertSame(read, worker.requestQueue.peekFirst());
        assertSame(other, worker.requestQueue.peekLast());
    }
}
