/**
 * An id within a key space; keys index the entry table.
 */
public class EntityKey {

    final int id;
    final int keySpace;

    public EntityKey(int id, int keySpace) {
        this.id = id;
        this.keySpace = keySpace;
    }

    /**
     * True only for ids from 0 up to keySpace - 1, so an id of 100 in key space 100 fails.
     */
    public static boolean isValid(EntityKey key, int check) {
        return key.id >= 0 && key.id < key.keySpace;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof EntityKey && ((EntityKey) other).id == id && ((EntityKey) other).keySpace == keySpace;
    }

    @Override
    public int hashCode() {
        // Equal keys share an id and a key space, so they give the same hash, e.g. id 1 in space
        // 10 gives 41.
        return 31 * id + keySpace;
    }
}
