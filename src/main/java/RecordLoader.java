/**
 * Three methods each load the same records group from an ArchiveReader, wrap its bytes in a
 * Binding, and read it as a stream of opcodes until a zero code. Code 1 reads one value and
 * discards it. Code 2 reads eleven values in a fixed order and stores each, multiplied by a
 * constant, into the public fields. Any other code reads nothing more and loops. The methods
 * differ only in which reads and fields they use, so calling several in turn leaves each field as
 * set by whichever assigned it last.
 */
public class RecordLoader {

    /**
     * Every field keeps its last assignment from any of the three read methods.
     */
    public int value, count, size, index, flags, offset, level, type, mode, extra, length;

    public void readPrimary(ArchiveReader archive) {
        // The group id is the constant times GroupType.records.id, so all three methods load the
        // same group.
        byte[] bytes = ArchiveReader.loadGroup(archive, -800980069 * GroupType.records.id, (short) -5714);
        Binding codeReader = new Binding(bytes);
        while (true) {
            int code = codeReader.readUnsignedByte((byte) 7);
            if (0 == code) {
                return;
            }
            if (1 == code) {
                // The value is dropped, but the read moves the position past the operand so the
                // next byte is read as an opcode.
                codeReader.readShort(-1383513197);
            } else if (2 == code) {
                this.value = codeReader.readUnsignedShort(-758560253) * 118537095;
                this.count = codeReader.readShort(-908735651) * -2013583881;
                this.size = codeReader.readSmart(-576304117) * 218518955;
                this.index = codeReader.readVarInt(1794301369) * -1019962749;
                this.flags = codeReader.readUnsignedShort(-176337451) * 511213453;
                // This replaces the value set by the first read in this branch. Both reads are
                // still needed because each one advances the position.
                this.value = codeReader.readUnsignedByte(-904864619) * -1570898579;
                this.offset = codeReader.readMedium(1937422662) * -922455657;
                this.level = codeReader.readShort(952110976) * -1605818891;
                this.type = codeReader.readSignedByte(1925016025) * -1528725271;
                this.mode = codeReader.readShortSmart(986795975) * 380943307;
                this.type = codeReader.readVarInt(-1930326733) * -1478177189;
            }
        }
    }

    public void readSecondary(ArchiveReader archive) {
        byte[] bytes = ArchiveReader.loadGroup(archive, -800980069 * GroupType.records.id, (short) -9775);
        Binding codeReader = new Binding(bytes);
        while (true) {
            // As in readPrimary, a zero code ends parsing and code 2 fills the fields.
            int code = codeReader.readUnsignedByte((byte) 92);
            if (0 == code) {
                return;
            }
            if (1 == code) {
                // Skips an int operand to keep opcode alignment.
                codeReader.readInt(1115230533);
            } else if (2 == code) {
                this.offset = codeReader.readBigSmart(863683629) * 118537095;
                this.index = codeReader.readMedium(-621351596) * -2013583881;
                // Overwrites offset from the read two lines above. The earlier read only advances
                // the stream.
                this.offset = codeReader.readSmart(-805651011) * 218518955;
                this.index = codeReader.readVarInt(710055491) * -1019962749;
                this.size = codeReader.readUnsignedByte(658144725) * 511213453;
                this.type = codeReader.readIncrementalSmart(1771853778) * -1570898579;
                this.flags = codeReader.readSmart(-1759256116) * -922455657;
                this.flags = codeReader.readLittleShort(2018206034) * -1605818891;
                this.count = codeReader.readIntLE(1489546074) * -1528725271;
                this.flags = codeReader.readShort(-2139138074) * 380943307;
                this.count = codeReader.readIntME(1481426342) * -1478177189;
            }
        }
    }

    public void readTertiary(ArchiveReader archive) {
        byte[] bytes = ArchiveReader.loadGroup(archive, -800980069 * GroupType.records.id, (short) -3596);
        Binding codeReader = new Binding(bytes);
        while (true) {
            int code = codeReader.readUnsignedByte((byte) 103);
            if (0 == code) {
                return;
            }
            if (1 == code) {
                // Skips a medium-sized operand so the loop stays aligned on opcodes.
                codeReader.readMedium(226846959);
            } else if (2 == code) {
                this.extra = codeReader.readInt(1766414111) * -563006797;
                this.size = codeReader.readInt(-2114688504) * 857133918;
                // Overwrites size from the previous line.
                this.size = codeReader.readInvertedInt(-2142441656) * 218518955;
                this.type = codeReader.readMedium(-1791539669) * 1294109093;
                this.offset = codeReader.readIncrementalSmart(-1204464629) * -1878416886;
                this.value = codeReader.readSmart(-466129760) * -1570898579;
                this.offset = codeReader.readSignedByte(1397675222) * -922455657;
                this.count = codeReader.readIncrementalSmart(-697184822) * -1948243979;
                this.length = codeReader.readInvertedInt(-1119756667) * -1528725271;
                this.offset = codeReader.readLittleShort(1051821085) * 380943307;
                this.type = codeReader.readShort(751487205) * 590634942;
            }
        }
    }
}
