/*
 * Exercises the CacheWriter write paths writeGuarded, writeRecord, writeBlock and writeSectors
 * against a real index file and data file. Each write is expected to return true, and read is
 * expected to give back exactly the bytes written, or null for keys that were never written. When
 * a 1300-byte record is overwritten by a 2000-byte one, the other stored record must stay intact
 * and the data file must grow only by the extra part. Lengths that are negative or too large must
 * throw.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.util.Random;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CacheWriterTest {

    @TempDir
    File dir;

    CacheWriter store() {
        return new CacheWriter(2, new DataFile(new File(dir, "main.idx")), new DataFile(new File(dir, "main.dat")), 5000);
    }

    /**
     * A fixed seed gives the same bytes on every run, and each record uses its own seed, so a
     * mix-up between records fails the compare.
     */
    static byte[] bytes(int length, int seed) {
        byte[] bytes = new byte[length];
        new Random(seed).nextBytes(bytes);
        return bytes;
    }

    @Test
    void storesReadsAndOverwritesRecords() {
        CacheWriter store = store();
        byte[] longRecord = bytes(1300, 1), shortRecord = bytes(40, 2), longer = bytes(2000, 3);
        assertTrue(store.writeGuarded(3, longRecord, longRecord.length, -1750864122));
        assertTrue(store.writeRecord(5, shortRecord, shortRecord.length));
        assertArrayEquals(longRecord, store.read(3, 0));
        assertArrayEquals(shortRecord, store.read(5, 0));

        assertTrue(store.writeBlock(3, longer, longer.length));
        assertArrayEquals(longer, store.read(3, 0));
        assertArrayEquals(shortRecord, store.read(5, 0));
        // blocks 1-3 are reused and only the fourth part is appended, after the short record's block 4
        assertEquals(5 * 520 + 8 + 464, new File(dir, "main.dat").length());

        // Key 4 lies between the written keys 3 and 5 but was never written, so it reads as null,
        // as does key 50 beyond them.
        assertNull(store.read(4, 0));
        assertNull(store.read(50, 0));
    }

    @Test
    void writeSectorsKeepsEntriesInTheIndexAndChainsInTheData() {
        CacheWriter store = store();
        byte[] shortRecord = bytes(40, 4), longRecord = bytes(1300, 5), longer = bytes(2000, 6);
        // The last argument is false for first writes and true when key 3 is overwritten.
        assertTrue(store.writeSectors(5, shortRecord, shortRecord.length, false));
        assertTrue(store.writeSectors(3, longRecord, longRecord.length, false));
        assertTrue(store.writeSectors(3, longer, longer.length, true));
        assertArrayEquals(shortRecord, store.read(5, 0));
        assertArrayEquals(longer, store.read(3, 0));
        // The data file ends at the same length as in the test above, so both write paths lay out
        // blocks the same way.
        assertEquals(5 * 520 + 8 + 464, new File(dir, "main.dat").length());
    }

    @Test
    void rejectsBadLengths() {
        CacheWriter store = store();
        // A length of -1 throws IllegalArgumentException, and 6000 bytes, more than the 5000 this
        // store was built with, throw IllegalStateException.
        assertThrows(IllegalArgumentException.class, () -> store.writeRecord(1, new byte[0], -1));
        assertThrows(IllegalStateException.class, () -> store.writeGuarded(1, new byte[6000], 6000, 0));
    }
}
