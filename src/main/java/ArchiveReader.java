/**
 * Reads one archive's groups out of the disk cache store.
 */
public class ArchiveReader {

    CacheWriter store;

    public ArchiveReader(CacheWriter store) {
        this.store = store;
    }

    // The record stored under the group's id, or null when there is none
    public static byte[] loadGroup(ArchiveReader reader, int group, short check) {
        return reader.store.read(group, check);
    }
}
