/*
 * Builds 13-byte link records and feeds them to EntryLinker through readLinks, readLinksAlt and
 * readLinksChecked. The first records create entries that can be found under both of their keys,
 * and a record flagged 1 merges key 3 into key 1's entry and drops key 4. Each read call goes on
 * from the Binding's current position up to the given limit, so one buffer can be read in two
 * steps. The second test checks an out-of-range key, a tick that skips linking, and a check value
 * that reads nothing.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import org.junit.jupiter.api.Test;

class EntryLinkerTest {

    // A flag byte, the key (big-endian), the other key (little-endian) and a dropped int
    static byte[] records(int... fields) {
        // Each record takes 1 + 4 + 4 + 4 = 13 bytes, so three records make 39.
        ByteBuffer out = ByteBuffer.allocate(fields.length / 3 * 13);
        for (int i = 0; i < fields.length; i += 3) {
            out.put((byte) fields[i]).putInt(fields[i + 1]);
            out.order(ByteOrder.LITTLE_ENDIAN).putInt(fields[i + 2]).putInt(0).order(ByteOrder.BIG_ENDIAN);
        }
        return out.array();
    }

    static LinkEntry find(EntryLinker linker, int id) {
        return BaseConfig.findEntry(linker, new EntityKey(id, linker.keySpace), 0);
    }

    @Test
    void linksNewKeysAndMergesEntries() {
        for (int alt = 0; alt < 2; alt++) {
            EntryLinker linker = new EntryLinker(100);
            linker.tick = 5;
            byte[] bytes = records(0, 1, 2, 0, 3, 4, 1, 1, 3);
            Binding buffer = new Binding(bytes);
            if (alt == 0) {
                // A limit of 26 stops after the first two records, leaving the merge record
                // unread.
                linker.readLinks(buffer, 26);
            } else {
                linker.readLinksAlt(buffer, 26);
            }
            LinkEntry first = find(linker, 1), second = find(linker, 3);
            assertNotNull(first);
            assertSame(first, find(linker, 2));
            // lastTick holds tick 5 times -1266020603, which is the form the entry keeps it in.
            assertEquals(-1266020603 * 5, first.lastTick);
            assertNotSame(first, second);

            if (alt == 0) {
                // Goes on from position 26 in the same buffer and reads only the merge record of
                // keys 1 and 3.
                linker.readLinks(buffer, bytes.length);
            } else {
                linker.readLinksAlt(buffer, bytes.length);
            }
            assertSame(first, find(linker, 1));
            assertSame(first, find(linker, 3));
            assertNull(find(linker, 4));
        }
    }

    @Test
    void invalidKeysTickLimitAndCheck() {
        EntryLinker linker = new EntryLinker(100);
        byte[] bytes = records(0, 1, 2, 0, 100, 5);
        // Key 100 equals keySpace 100, so it is out of range; the record for keys 1 and 2 before
        // it stays linked.
        assertThrows(IllegalStateException.class, () -> linker.readLinks(new Binding(bytes), bytes.length));
        assertNotNull(find(linker, 1));
        assertNull(find(linker, 5));

        // With this tick, the record for keys 6 and 7 is read but not linked.
        linker.tick = 365869916;
        byte[] skipped = records(0, 6, 7);
        linker.readLinks(new Binding(skipped), skipped.length);
        assertNull(find(linker, 6));

        Binding unread = new Binding(records(0, 8, 9));
        // A check of 7 leaves position at 0 and links nothing.
        linker.readLinksChecked(unread, 13, (byte) 7);
        assertEquals(0, unread.position);
        assertNull(find(linker, 8));
    }
}
