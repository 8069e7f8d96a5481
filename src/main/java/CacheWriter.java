/**
 * Stores and reads variable-length records for one slot using two DataFiles: an index of 6-byte
 * big-endian entries at id*6 (3-byte length, 3-byte first block) and a data file of 520-byte
 * sectors, each an 8-byte header plus up to 512 payload bytes. A record is a chain of sectors
 * linked by the next-block field of each header, with part numbers counting from 0 and the last
 * sector's link set to 0. read walks the chain and checks every header against the id, part and
 * slot. The public write methods check the length against bound, first try to overwrite the
 * record's existing chain in place, and if that returns false write a fresh chain appended past
 * the end of the data file.
 */
public final class CacheWriter {

    DataFile primary;
    DataFile secondary;
    /**
     * Kept multiplied by a constant; each use multiplies it by a second constant, and that product
     * is the value written to and compared with byte 7 of every sector header.
     */
    int slot;
    /**
     * Held the same way; bound * -748616567 is the largest record length the write methods accept.
     */
    int bound;
    /**
     * Scratch space for 6-byte index entries and 8-byte sector headers, shared by every method and
     * sized to one full sector.
     */
    byte[] buffer = new byte[520];

    public CacheWriter(int slot, DataFile index, DataFile data, int bound) {
        this.slot = slot * -1158499995;
        this.primary = index;
        this.secondary = data;
        this.bound = bound * 1450815929;
    }

    // Follows the record's entry and sector chain; null when nothing is stored or a check fails
    public byte[] read(int id, int validation) {
        synchronized (secondary) {
            // The entry for id spans bytes id*6 to id*6+5, so for id 5 the index must be at least
            // 36 bytes long; a shorter index means no entry exists.
            if (DataFile.fileLength(primary, (byte) 0) < (id * 6) + 6) {
                return null;
            }
            primary.seek(id * 6);
            DataFile.readFully(primary, buffer, 0, 6, (byte) 0);
            int length = ((buffer[0] & 0xff) << 16) | ((buffer[1] & 0xff) << 8) | (buffer[2] & 0xff);
            int block = ((buffer[3] & 0xff) << 16) | ((buffer[4] & 0xff) << 8) | (buffer[5] & 0xff);
            // Block 0 is never allocated, so 0 marks an empty entry; a block past the count of
            // whole sectors in the data file is rejected.
            if (block <= 0 || block > DataFile.fileLength(secondary, (byte) 0) / 520L) {
                return null;
            }
            byte[] data = new byte[length];
            int offset = 0;
            // Example: length 1300 is read from three sectors carrying 512, 512 and 276 bytes,
            // with part numbers 0, 1 and 2.
            for (int index = 0; offset < length; ++index) {
                secondary.seek(520 * block);
                DataFile.readFully(secondary, buffer, 0, 8, (byte) 0);
                int storedIndex = (buffer[1] & 0xff) + ((buffer[0] & 0xff) << 8);
                int storedPart = (buffer[3] & 0xff) + ((buffer[2] & 0xff) << 8);
                int nextBlock = (buffer[6] & 0xff) | ((buffer[5] & 0xff) << 8) | ((buffer[4] & 0xff) << 16);
                int storedSlot = buffer[7] & 0xff;
                // A header naming another id, an out-of-order part or another slot means the chain
                // leads into a sector owned by something else, so the whole read returns null
                // rather than mixed data.
                if (id != storedIndex || index != storedPart || slot * -1982523283 != storedSlot) {
                    return null;
                }
                // 0 passes this check because the final sector links to 0; the loop ends by
                // length, not by this link.
                if (nextBlock < 0 || nextBlock > DataFile.fileLength(secondary, (byte) 0) / 520L) {
                    return null;
                }
                int chunk = Math.min(length - offset, 512);
                DataFile.readFully(secondary, data, offset, chunk, (byte) 0);
                offset += chunk;
                block = nextBlock;
            }
            return data;
        }
    }

    // Writes data using the guarded sector-based write routine
    public boolean writeGuarded(int id, byte[] data, int length, int validation) {
        // Holds the primary lock here and, inside writeSectorsChecked, the secondary lock as well.
        synchronized (primary) {
            if (length >= 0) {
                // A negative length throws IllegalArgumentException; a length above the bound
                // throws IllegalStateException when validation differs from -1750864122 and
                // IllegalArgumentException when it matches.
                if (length <= bound * -748616567) {
                    boolean ok = writeSectorsChecked(id, data, length, true, -944588642);
                    if (!ok) {
                        // A failed in-place write is retried by appending only when validation
                        // matches; any other value turns the failure into IllegalStateException.
                        if (validation != -1750864122) {
                            throw new IllegalStateException();
                        }
                        ok = writeSectorsChecked(id, data, length, false, -944588642);
                    }
                    return ok;
                }
                if (validation != -1750864122) {
                    throw new IllegalStateException();
                }
            }
            throw new IllegalArgumentException();
        }
    }

    // Writes data using the secondary file and sector routine
    public boolean writeRecord(int id, byte[] data, int length) {
        synchronized (secondary) {
            // Lengths from 0 up to the bound are accepted; 0 writes the index entry and no
            // sectors.
            if (length < 0 || length > bound * -748616567) {
                throw new IllegalArgumentException();
            }
            boolean ok = writeSectorsChecked(id, data, length, true, -944588642);
            if (!ok) {
                // The in-place attempt returns false when the record has no entry or its old chain
                // fails a header check; the retry ignores the old chain and appends a new one.
                ok = writeSectorsChecked(id, data, length, false, -944588642);
            }
            return ok;
        }
    }

    // Writes data across sectors in the secondary data file
    boolean writeSectors(int id, byte[] data, int length, boolean reuse) {
        synchronized (primary) {
            int block;
            // In reuse mode writing starts at the record's current first block so its sectors are
            // overwritten; otherwise it starts at the first sector past the end of the data file.
            if (reuse) {
                if (DataFile.fileLength(primary, (byte) 0) < (id * 6) + 6) {
                    return false;
                }
                primary.seek(id * 6);
                DataFile.readFully(primary, buffer, 0, 6, (byte) 74);
                block = 0xff & buffer[5] | ((0xff & buffer[4]) << 8) | ((0xff & buffer[3]) << 16);
                if (block <= 0 || block > DataFile.fileLength(secondary, (byte) 0) / 520L) {
                    return false;
                }
            } else {
                // Rounds the file length up to whole sectors: 1040 bytes gives block 2 and 1041
                // gives 3. An empty file gives 0, raised to 1 because block 0 marks an empty
                // entry.
                block = (int) ((520 - 1 + DataFile.fileLength(secondary, (byte) 0)) / 520);
                if (block == 0) {
                    block = 1;
                }
            }

            buffer[0] = (byte) (length >> 16);
            buffer[1] = (byte) (length >> 8);
            buffer[2] = (byte) length;
            buffer[3] = (byte) (block >> 16);
            buffer[4] = (byte) (block >> 8);
            buffer[5] = (byte) block;
            // The entry is written before any sector, so a false return from the chain checks
            // below leaves it holding the new length; the append retry in the callers then
            // rewrites it.
            primary.seek(id * 6);
            primary.write(buffer, 0, 6, -601174169);

            int offset = 0;
            int index = 0;

            while (offset < length) {
                int nextBlock = 0;

                // Each sector about to be overwritten must still belong to this id, part and slot;
                // its stored link is kept so the new data follows the old chain.
                if (reuse) {
                    secondary.seek(520 * block);
                    DataFile.readFully(secondary, buffer, 0, 8, (byte) -51);
                    int storedIndex = (buffer[1] & 0xff) + ((buffer[0] & 0xff) << 8);
                    int storedPart = (buffer[3] & 0xff) + ((buffer[2] & 0xff) << 8);
                    nextBlock = (buffer[6] & 0xff) | ((buffer[5] & 0xff) << 8) | ((buffer[4] & 0xff) << 16);
                    int storedSlot = buffer[7] & 0xff;

                    if (id != storedIndex || index != storedPart || slot * -1982523283 != storedSlot) {
                        return false;
                    }
                    if (nextBlock < 0 || nextBlock > DataFile.fileLength(secondary, (byte) 0) / 520L) {
                        return false;
                    }
                }

                // Once the old chain runs out, or outside reuse mode, the rest of the record is
                // appended, and reuse stays off for every later sector.
                if (nextBlock == 0) {
                    reuse = false;
                    nextBlock = (int) ((520 - 1 + DataFile.fileLength(secondary, (byte) 0)) / 520);
                    if (nextBlock == 0) {
                        ++nextBlock;
                    }
                    // The current block has not been written yet, so when it sits at the file end
                    // the end-of-file block equals it; the bump stops a sector linking to itself,
                    // e.g. block 2 in a 1040-byte file gets next block 3.
                    if (block == nextBlock) {
                        ++nextBlock;
                    }
                }

                // The last sector links to 0, ending the chain even where an old chain went on
                // past it.
                if (length - offset <= 512) {
                    nextBlock = 0;
                }

                // Header layout matches the checks in read: 2-byte id, 2-byte part, 3-byte next
                // block, 1-byte slot.
                buffer[0] = (byte) (id >> 8);
                buffer[1] = (byte) id;
                buffer[2] = (byte) (index >> 8);
                buffer[3] = (byte) index;
                buffer[4] = (byte) (nextBlock >> 16);
                buffer[5] = (byte) (nextBlock >> 8);
                buffer[6] = (byte) nextBlock;
                buffer[7] = (byte) (slot * -1982523283);

                // Sectors start at block*520: the header fills the first 8 bytes and a chunk of at
                // most 512 follows, so a full sector is exactly 520 bytes.
                secondary.seek(block * 520);
                secondary.write(buffer, 0, 8, -601174169);

                int chunk = length - offset;
                if (chunk > 512) {
                    chunk = 512;
                }
                secondary.write(data, offset, chunk, -601174169);

                offset += chunk;
                block = nextBlock;
                ++index;
            }

            return true;
        }
    }

    // Writes data across sectors with validation checks
    boolean writeSectorsChecked(int id, byte[] data, int length, boolean reuse, int validation) {
        // Same steps as writeSectors, but it holds the secondary lock and throws
        // IllegalStateException at several points when validation differs from -944588642; every
        // caller here passes that value.
        synchronized (secondary) {
            int block;

            if (reuse) {
                if (validation != -944588642) {
                    throw new IllegalStateException();
                }
                if (DataFile.fileLength(primary, (byte) 0) < (id * 6) + 6) {
                    if (validation != -944588642) {
                        throw new IllegalStateException();
                    }
                    return false;
                }
                primary.seek(id * 6);
                DataFile.readFully(primary, buffer, 0, 6, (byte) 32);
                block = 0xff & buffer[5] | ((0xff & buffer[4]) << 8) | ((0xff & buffer[3]) << 16);
                // A first block of 0 means the record has no stored chain, so the caller's append
                // retry takes over.
                if (block <= 0) {
                    return false;
                }
                if (validation != -944588642) {
                    throw new IllegalStateException();
                }
                if (block > DataFile.fileLength(secondary, (byte) 0) / 520L) {
                    return false;
                }
            } else {
                // Same round-up as in writeSectors: an empty data file yields block 1, a 1040-byte
                // file yields block 2.
                block = (int) ((520 - 1 + DataFile.fileLength(secondary, (byte) 0)) / 520);
                if (block == 0) {
                    if (validation != -944588642) {
                        throw new IllegalStateException();
                    }
                    block = 1;
                }
            }

            buffer[0] = (byte) (length >> 16);
            buffer[1] = (byte) (length >> 8);
            buffer[2] = (byte) length;
            buffer[3] = (byte) (block >> 16);
            buffer[4] = (byte) (block >> 8);
            buffer[5] = (byte) block;
            primary.seek(id * 6);
            primary.write(buffer, 0, 6, -601174169);

            int offset = 0;
            int index = 0;

            while (offset < length) {
                if (validation != -944588642) {
                    throw new IllegalStateException();
                }

                int nextBlock = 0;

                if (reuse) {
                    if (validation != -944588642) {
                        throw new IllegalStateException();
                    }

                    secondary.seek(520 * block);
                    DataFile.readFully(secondary, buffer, 0, 8, (byte) 66);
                    int storedIndex = (buffer[1] & 0xff) + ((buffer[0] & 0xff) << 8);
                    int storedPart = (buffer[3] & 0xff) + ((buffer[2] & 0xff) << 8);
                    nextBlock = (buffer[6] & 0xff) | ((buffer[5] & 0xff) << 8) | ((buffer[4] & 0xff) << 16);
                    int storedSlot = buffer[7] & 0xff;

                    if (id != storedIndex) {
                        return false;
                    }

                    if (validation != -944588642) {
                        throw new IllegalStateException();
                    }

                    if (index != storedPart) {
                        return false;
                    }

                    if (slot * -1982523283 != storedSlot) {
                        if (validation != -944588642) {
                            throw new IllegalStateException();
                        }
                        return false;
                    }

                    if (nextBlock < 0 || nextBlock > DataFile.fileLength(secondary, (byte) 0) / 520L) {
                        return false;
                    }
                }

                // As in writeSectors, appending starts past the file end and skips over the block
                // about to be written.
                if (nextBlock == 0) {
                    if (validation != -944588642) {
                        throw new IllegalStateException();
                    }
                    reuse = false;
                    nextBlock = (int) ((520 - 1 + DataFile.fileLength(secondary, (byte) 0)) / 520);
                    if (nextBlock == 0) {
                        nextBlock++;
                    }
                    if (block == nextBlock) {
                        nextBlock++;
                    }
                }

                // When at most 512 bytes remain this is the final sector, so its link becomes 0.
                if (length - offset <= 512) {
                    if (validation != -944588642) {
                        throw new IllegalStateException();
                    }
                    nextBlock = 0;
                }

                buffer[0] = (byte) (id >> 8);
                buffer[1] = (byte) id;
                buffer[2] = (byte) (index >> 8);
                buffer[3] = (byte) index;
                buffer[4] = (byte) (nextBlock >> 16);
                buffer[5] = (byte) (nextBlock >> 8);
                buffer[6] = (byte) nextBlock;
                buffer[7] = (byte) (slot * -1982523283);

                secondary.seek(block * 520);
                secondary.write(buffer, 0, 8, -601174169);

                int chunk = length - offset;
                if (chunk > 512) {
                    if (validation != -944588642) {
                        throw new IllegalStateException();
                    }
                    chunk = 512;
                }
                // The final sector carries only the remainder, so the data file can end
                // mid-sector, which the round-up in block allocation accounts for.
                secondary.write(data, offset, chunk, -601174169);

                offset += chunk;
                block = nextBlock;
                ++index;
            }

            return true;
        }
    }

    // Writes data bounded by the bound value while holding the secondary file
    public boolean writeBlock(int id, byte[] data, int length) {
        synchronized (secondary) {
            // The length limit comes from bound, as in writeRecord.
            if (length < 0 || length > bound * -748616567) {
                throw new IllegalArgumentException();
            }
            // Same flow as writeRecord: an in-place attempt first, then an appended chain if it
            // returns false.
            boolean ok = writeSectorsChecked(id, data, length, true, -944588642);
            if (!ok) {
                ok = writeSectorsChecked(id, data, length, false, -944588642);
            }
            return ok;
        }
    }
}
