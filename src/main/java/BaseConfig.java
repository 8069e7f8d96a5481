import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the entry table: each entry is found under every key it was linked with.
 */
public class BaseConfig {

    public final int keySpace;
    final Map<EntityKey, LinkEntry> entries = new HashMap<>();
    public int tick;

    public BaseConfig(int keySpace) {
        this.keySpace = keySpace;
    }

    public static LinkEntry findEntry(BaseConfig config, EntityKey key, int check) {
        return config.entries.get(key);
    }

    public static void linkEntry(BaseConfig config, LinkEntry entry, EntityKey key, EntityKey otherKey, byte check) {
        config.entries.put(key, entry);
        config.entries.put(otherKey, entry);
    }

    // Takes the entry out from under every key
    public void detachEntry(LinkEntry entry, int check) {
        entries.values().removeIf(linked -> linked == entry);
    }

    public int getTick(int check) {
        return tick;
    }

    public LinkEntry createEntry(EntityKey key, EntityKey otherKey, int check) {
        LinkEntry entry = new LinkEntry();
        linkEntry(this, entry, key, otherKey, (byte) 0);
        return entry;
    }
}
