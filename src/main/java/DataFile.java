/*
 * Wraps one RandomAccessFile opened in "rw" mode, which creates the file when it is absent, and
 * forwards seek, write, length and readFully to it. Reads and writes act at the file's single
 * pointer, which seek sets and each transfer moves forward, so a caller must seek before every
 * read or write. Every call catches any throwable and passes it to rethrowUnchecked, so
 * IOException and the like reach callers without being declared.
 */
import java.io.File;
import java.io.RandomAccessFile;

/**
 * One file of the disk cache, opened for reading and writing.
 */
public class DataFile {

    RandomAccessFile file;

    public DataFile(File path) {
        try {
            file = new RandomAccessFile(path, "rw");
        } catch (Throwable thrown) {
            throw rethrowUnchecked(thrown);
        }
    }

    public void seek(long position) {
        try {
            file.seek(position);
        } catch (Throwable thrown) {
            throw rethrowUnchecked(thrown);
        }
    }

    public void write(byte[] source, int offset, int length, int check) {
        try {
            file.write(source, offset, length);
        } catch (Throwable thrown) {
            throw rethrowUnchecked(thrown);
        }
    }

    public static long fileLength(DataFile dataFile, byte check) {
        try {
            return dataFile.file.length();
        } catch (Throwable thrown) {
            throw rethrowUnchecked(thrown);
        }
    }

    /**
     * RandomAccessFile.readFully keeps reading until length bytes arrive, and throws EOFException
     * when the file ends first.
     */
    public static void readFully(DataFile dataFile, byte[] dest, int offset, int length, byte check) {
        try {
            dataFile.file.readFully(dest, offset, length);
        } catch (Throwable thrown) {
            throw rethrowUnchecked(thrown);
        }
    }

    // Rethrows any throwable, checked ones included, without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // Generics are erased, so this cast checks nothing and throws the same throwable object
        // unchanged; the RuntimeException return type only lets callers write throw, so the
        // compiler sees their path end.
        throw (T) thrown;
    }
}
