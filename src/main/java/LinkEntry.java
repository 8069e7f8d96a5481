/**
 * One entry of the entry table.
 */
public class LinkEntry {

    public int lastTick;
}
