/**
 * A byte array read front to back. position holds the byte index encoded: it is read as
 * position * -271438207 and each byte read moves it on by 838865281.
 */
public class Binding {

    public byte[] data;
    public int position;

    public Binding(byte[] data) {
        this.data = data;
    }

    public int readUnsignedByte(int check) {
        position += 838865281;
        return data[position * -271438207 - 1] & 0xff;
    }

    public int readSignedByte(int check) {
        position += 838865281;
        return data[position * -271438207 - 1];
    }

    public int readUnsignedShort(int check) {
        return (readUnsignedByte(check) << 8) | readUnsignedByte(check);
    }

    // Signed 16-bit, big-endian
    public int readShort(int check) {
        return (short) readUnsignedShort(check);
    }

    // Signed 16-bit, little-endian
    public int readLittleShort(int check) {
        return (short) (readUnsignedByte(check) | (readUnsignedByte(check) << 8));
    }

    // Unsigned 24-bit, big-endian
    public int readMedium(int check) {
        return (readUnsignedByte(check) << 16) | readUnsignedShort(check);
    }

    public int readInt(int check) {
        return (readUnsignedShort(check) << 16) | readUnsignedShort(check);
    }

    public int readIntLE(int check) {
        return readUnsignedByte(check) | (readUnsignedByte(check) << 8) | (readUnsignedByte(check) << 16)
                | (readUnsignedByte(check) << 24);
    }

    // The high 16 bits first, each half low byte first
    public int readIntME(int check) {
        int high = readUnsignedByte(check) | (readUnsignedByte(check) << 8);
        return (high << 16) | readUnsignedByte(check) | (readUnsignedByte(check) << 8);
    }

    // The low 16 bits first, each half high byte first
    public int readInvertedInt(int check) {
        return readUnsignedShort(check) | (readUnsignedShort(check) << 16);
    }

    // One byte when it is below 128, else two bytes less 32768
    public int readSmart(int check) {
        if ((data[position * -271438207] & 0xff) < 128) {
            return readUnsignedByte(check);
        }
        return readUnsignedShort(check) - 32768;
    }

    // One byte less 64 when it is below 128, else two bytes less 49152
    public int readShortSmart(int check) {
        if ((data[position * -271438207] & 0xff) < 128) {
            return readUnsignedByte(check) - 64;
        }
        return readUnsignedShort(check) - 49152;
    }

    // Two bytes when the first byte's top bit is clear, else four with the top bit cleared
    public int readBigSmart(int check) {
        if (data[position * -271438207] >= 0) {
            return readUnsignedShort(check);
        }
        return readInt(check) & 0x7fffffff;
    }

    // Adds up smarts for as long as each is 32767, then the last
    public int readIncrementalSmart(int check) {
        int total = 0;
        int part;
        while ((part = readSmart(check)) == 32767) {
            total += 32767;
        }
        return total + part;
    }

    // Seven bits a byte, the high groups first; the top bit is set while more bytes follow
    public int readVarInt(int check) {
        int value = 0;
        int part;
        while ((part = readUnsignedByte(check)) > 127) {
            value = (value | (part & 0x7f)) << 7;
        }
        return value | part;
    }
}
