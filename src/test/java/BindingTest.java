/*
 * Reads one byte array through ten Binding formats in turn, with each call starting where the last
 * one stopped, and checks that the whole array is consumed.
 */
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class BindingTest {

    @Test
    void readsTheNumberFormats() {
        byte[] bytes = {
            0x7f, (byte) 0x80, (byte) 0x80,
            0x00, (byte) 0x80, 0x00,
            0x12, 0x34, (byte) 0x80, 0x01, 0x00, 0x00,
            (byte) 0xff, (byte) 0xff, 0x05,
            (byte) 0x82, (byte) 0x80, 0x01,
            0x34, 0x12, 0x78, 0x56, 0x56, 0x78, 0x12, 0x34 };
        Binding buffer = new Binding(bytes);
        assertEquals(127, buffer.readSmart(0));
        // 0x80 is at least 128, so two bytes are read: 0x8080 is 32896, less 32768, giving 128.
        assertEquals(128, buffer.readSmart(0));
        assertEquals(-64, buffer.readShortSmart(0));
        // 0x8000 is 32768, less 49152, giving -16384.
        assertEquals(-16384, buffer.readShortSmart(0));
        assertEquals(0x1234, buffer.readBigSmart(0));
        // 0x80010000 with its top bit cleared gives 0x10000.
        assertEquals(0x10000, buffer.readBigSmart(0));
        // 0xffff less 32768 is 32767, so reading goes on, and the next byte 5 ends it.
        assertEquals(32767 + 5, buffer.readIncrementalSmart(0));
        // 0x82 leaves 2 << 7, then 0x80 shifts that to 2 << 14, and 0x01 adds 1.
        assertEquals((2 << 14) + 1, buffer.readVarInt(0));
        assertEquals(0x12345678, buffer.readIntME(0));
        assertEquals(0x12345678, buffer.readInvertedInt(0));
        // Decoding position gives 26, the array's length.
        assertEquals(bytes.length, buffer.position * -271438207);
    }
}
