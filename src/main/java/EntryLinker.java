/**
 * Reads link records from a Binding buffer up to an end position and applies each one to the
 * entries kept by BaseConfig. Each record holds a flag byte, two keys and a trailing int. The
 * entry under the first key is looked up and, when the flag asks for it, merged with the entry
 * under the second key. The result is then linked to both keys through BaseConfig.linkEntry, or a
 * new entry is created when none exists and the tick is below a limit. The three readers differ
 * mainly in byte orders, and readLinksChecked adds a guard byte and its own tick limit.
 */
public class EntryLinker extends BaseConfig {

    public EntryLinker(int keySpace) {
        super(keySpace);
    }

    public void readLinks(Binding buffer, int end) {
        // Each pass consumes one whole record before the position is tested again, so an end that
        // falls inside a record still lets that record be read past end.
        while (buffer.position * -271438207 < end) {
            // the low bit of the flag byte asks to merge with the entry found under the second key
            boolean merge = (buffer.readUnsignedByte((byte) 86) & 1) == 1;
            EntityKey key = new EntityKey(buffer.readInt(-1833951469), keySpace);
            EntityKey otherKey = new EntityKey(buffer.readIntLE(-937146684), keySpace);

            // The trailing int is read and its value discarded, which moves the position on to the
            // next record.
            buffer.readIntME(-1125597822);
            LinkEntry entry;

            // An invalid first key throws, abandoning every record left before end, while records
            // already applied stay applied.
            if (key != null && EntityKey.isValid(key, 1284780480)) {
                entry = BaseConfig.findEntry(this, key, -1364698032);
            } else {
                throw new IllegalStateException();
            }

            if (merge) {
                LinkEntry otherEntry = BaseConfig.findEntry(this, otherKey, -1364698032);
                // When the keys resolve to two different entries, the first wins and the second is
                // detached. If only the second exists, it becomes the entry to link.
                if (null != otherEntry && otherEntry != entry) {
                    if (null != entry) {
                        this.detachEntry(otherEntry, -82545374);
                    } else {
                        entry = otherEntry;
                    }
                }
            }

            if (null != entry) {
                // The found or adopted entry is passed both keys, so a merge ends with one entry
                // handed both of them.
                BaseConfig.linkEntry(this, entry, key, otherKey, (byte) 77);
            } else if (this.getTick(-657355004) < 365869916) {
                int tick = this.getTick(-229093680);
                LinkEntry created = this.createEntry(key, otherKey, -1300137014);
                created.lastTick = -1266020603 * tick;
            }
        }
    }

    /**
     * Same record layout and rules as readLinks.
     */
    public void readLinksAlt(Binding buffer, int end) {
        while (buffer.position * -271438207 < end) {
            boolean merge = (buffer.readUnsignedByte((byte) 41) & 1) == 1;
            EntityKey key = new EntityKey(buffer.readInt(-2121312340), this.keySpace);
            EntityKey otherKey = new EntityKey(buffer.readIntLE(-1628263229), this.keySpace);
            // The trailing int is read with readIntLE here rather than readIntME, and its value is
            // discarded either way.
            buffer.readIntLE(-1018901915);

            LinkEntry entry;
            // The key check runs before any lookup and throws on the same conditions as readLinks.
            if (key == null || !EntityKey.isValid(key, -509204609)) {
                throw new IllegalStateException();
            }

            entry = BaseConfig.findEntry(this, key, -1364698032);
            if (merge) {
                LinkEntry otherEntry = BaseConfig.findEntry(this, otherKey, -1364698032);
                if (null != otherEntry && otherEntry != entry) {
                    if (null != entry) {
                        this.detachEntry(otherEntry, -782275191);
                    } else {
                        entry = otherEntry;
                    }
                }
            }

            if (null != entry) {
                BaseConfig.linkEntry(this, entry, key, otherKey, (byte) 74);
            } else if (this.getTick(-159672842) < 365869916) {
                int tick = this.getTick(529692004);
                LinkEntry created = this.createEntry(key, otherKey, 1655573964);
                created.lastTick = -1266020603 * tick;
            }
        }
    }

    public void readLinksChecked(Binding buffer, int end, byte check) {
        while (-271438207 * buffer.position < end) {
            boolean merge;
            // Any check other than 32 returns at the top of the first pass without reading
            // anything, so the later guards are reached only with check equal to 32.
            if (check != 32) {
                return;
            }

            if ((buffer.readUnsignedByte((byte) 89) & 1) == 1) {
                if (check == 32) {
                    merge = true;
                } else {
                    throw new IllegalStateException();
                }
            } else {
                merge = false;
            }

            EntityKey key = new EntityKey(buffer.readInt(-1451466520), this.keySpace);
            // The second key is read with readIntME here, where the other two readers use
            // readIntLE, so the same bytes can give a different otherKey.
            EntityKey otherKey = new EntityKey(buffer.readIntME(-1078678528), this.keySpace);
            buffer.readIntME(-1449514086);

            LinkEntry entry;
            if (key != null) {
                if (check != 32) {
                    throw new IllegalStateException();
                }

                if (EntityKey.isValid(key, 1468109942)) {
                    entry = BaseConfig.findEntry(this, key, -1364698032);
                    if (merge) {
                        if (check != 32) {
                            throw new IllegalStateException();
                        }

                        LinkEntry otherEntry = BaseConfig.findEntry(this, otherKey, -1364698032);
                        if (null != otherEntry) {
                            if (check != 32) {
                                return;
                            }

                            if (otherEntry != entry) {
                                if (check != 32) {
                                    throw new IllegalStateException();
                                }

                                if (null != entry) {
                                    this.detachEntry(otherEntry, -2091588814);
                                } else {
                                    entry = otherEntry;
                                }
                            }
                        }
                    }
                    
                    if (null != entry) {
                        if (check != 32) {
                            throw new IllegalStateException();
                        }
                        
                        BaseConfig.linkEntry(this, entry, key, otherKey, (byte) 35);
                    } else if (this.getTick(1510242469) < 400) {
                        int tick = this.getTick(1028911679);
                        LinkEntry created = this.createEntry(key, otherKey, 1445676158);
                        created.lastTick = -1266020603 * tick;
                    }
                    
                    // Only records with a valid key reach this continue. An invalid key falls
                    // through to the IllegalStateException below.
                    continue;
                }

                if (check != 32) {
                    return;
                }
            }

            throw new IllegalStateException();
        }
    }

}
