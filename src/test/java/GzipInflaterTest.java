/*
 * Compresses a fixed string with GZIPOutputStream, sometimes after a prefix of zero bytes, and
 * inflates it into an array sized exactly to the original. The block is inflated once from the
 * start, then after the prefix by each of inflateGzip, inflateGzipChecked and inflateGzipAlt. A
 * block without a gzip header must throw.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPOutputStream;
import org.junit.jupiter.api.Test;

class GzipInflaterTest {

    final byte[] original = "a gzip block, a gzip block, a gzip block".getBytes();

    byte[] gzip(int prefix) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A prefix of zero bytes sits in front of the gzip header, so the inflater has to start at
        // the Binding's position, not at index 0.
        out.write(new byte[prefix]);
        try (GZIPOutputStream gzip = new GZIPOutputStream(out)) {
            gzip.write(original);
        }
        return out.toByteArray();
    }

    @Test
    void inflatesToTheOriginal() throws IOException {
        GzipInflater inflater = new GzipInflater();
        byte[] dest = new byte[original.length];
        inflater.inflateGzip(new Binding(gzip(0)), dest);
        assertArrayEquals(original, dest);

        // past a 3-byte prefix, through each of the three inflaters
        for (int way = 0; way < 3; way++) {
            Binding block = new Binding(gzip(3));
            // Three byte reads' worth of moves, so the encoded position points at index 3, just
            // past the prefix.
            block.position = 3 * 838865281;
            dest = new byte[original.length];
            if (way == 0) {
                inflater.inflateGzip(block, dest);
            } else if (way == 1) {
                inflater.inflateGzipChecked(block, dest, (byte) 0);
            } else {
                inflater.inflateGzipAlt(block, dest);
            }
            assertArrayEquals(original, dest);
        }
    }

    @Test
    void rejectsBlockWithoutMagicBytes() {
        // Thirty zero bytes lack the gzip magic bytes 0x1f 0x8b that a gzip block must begin with.
        assertThrows(RuntimeException.class, () -> new GzipInflater().inflateGzip(new Binding(new byte[30]), new byte[8]));
    }
}
