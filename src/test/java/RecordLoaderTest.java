/*
 * Stores a group of bytes under the decoded id of the records group, loads it with
 * RecordLoader.readPrimary through an ArchiveReader, and checks the value of each loader field
 * that it reads.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RecordLoaderTest {

    @TempDir
    File dir;

    @Test
    void readPrimaryLoadsTheRecordsGroup() {
        CacheWriter store = new CacheWriter(0, new DataFile(new File(dir, "main.idx")), new DataFile(new File(dir, "main.dat")), 5000);
        byte[] group = {
            1, 0x12, 0x34,
            2, 0, 5, -1, -2, (byte) 0x81, 0, (byte) 0x81, 1, 1, 0, 9, 1, 2, 3, 0, 7, -5, 0x42, 5,
            0 };
        // Multiplying by -800980069 turns GroupType's encoded id back into the key that
        // ArchiveReader.loadGroup looks up.
        store.writeRecord(-800980069 * GroupType.records.id, group, group.length);

        RecordLoader loader = new RecordLoader();
        loader.readPrimary(new ArchiveReader(store));
        // Each expected value is the plain value times that field's own constant, e.g. value 9 and
        // count -2.
        assertEquals(9 * -1570898579, loader.value);
        assertEquals(-2 * -2013583881, loader.count);
        assertEquals(256 * 218518955, loader.size);
        assertEquals(129 * -1019962749, loader.index);
        assertEquals(256 * 511213453, loader.flags);
        assertEquals(0x010203 * -922455657, loader.offset);
        assertEquals(7 * -1605818891, loader.level);
        assertEquals(2 * 380943307, loader.mode);
        assertEquals(5 * -1478177189, loader.type);
    }
}
