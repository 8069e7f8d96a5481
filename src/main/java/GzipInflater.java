/*
 * Checks that a byte array starts with the two gzip magic bytes at an offset computed from the
 * binding's position, then inflates the raw deflate payload into a destination array. The payload
 * runs from after a fixed 10-byte header up to the array's last 8 bytes. One Inflater field is
 * created on first use and reset after each successful inflate, so later calls reuse it. Any
 * throwable is rethrown unchecked through a generic helper.
 */
import java.util.zip.Inflater;

public class GzipInflater
{
    Inflater inflater;

    public GzipInflater(int mode, int inputSize, int outputSize)
    {
    }

    public GzipInflater()
    {
        this(-1, 1000000, 1000000);
    }

    public void inflateGzip(Binding block, byte[] dest)
    {
        try
        {
            // gzip magic bytes 0x1f 0x8b
            if( 0x1f != block.data[block.position*-271438207   ] || -0x75 != block.data[block.position*-271438207 +1]) { throw new RuntimeException(""); }

            // Passing true selects raw deflate with no zlib wrapper, which matches the gzip body.
            if (null      == inflater) inflater = new Inflater(true);

            // The length is data.length minus the offset minus 18; for a 50-byte array with an
            // offset term of 0, input starts at 10 and spans 32 bytes.
            inflater.setInput(block.data, 10 /* header */ + block.position*-271438207, (block.data.length-(10 /* header */+ block.position*-271438207 + 8 /* footer */)));

            // Writes at most dest.length bytes; the returned count is not used.
            inflater.inflate(dest);
            inflater.reset();
        }
        catch (Throwable thrown)
        {
            // The helper throws itself, and the throw lets the compiler treat this line as ending
            // the method.
            throw rethrowUnchecked(thrown);
        }
    }

    public void inflateGzipChecked(Binding block, byte[] dest, byte check)
    {
        try
        {
            // With check at 0, the flow matches inflateGzip.
            if( 0x1f == block.data[block.position*-271438207   ] )
            {
                // With check at 1 or more, a matching first byte throws.
                if(check >= 1) throw new IllegalStateException();

                if(-0x75 == block.data[block.position*-271438207 +1] )
                {
                    if (null      == inflater)
                    {
                        // With check at 1 or more, returns without inflating.
                        if(check >= 1) return ;
                        inflater = new Inflater(true);
                    }

                    inflater.setInput(block.data, 10 /* header */ + block.position*-271438207, (block.data.length-(10 /* header */+ block.position*-271438207 + 8 /* footer */)));

                    inflater.inflate(dest);
                    inflater.reset();
                    return;
                }

                if(check >= 1) return;
            }

            // Reached when the first byte is not 0x1f, or when the second byte differs and check
            // is 0.
            throw new RuntimeException("");
        }
        catch (Throwable thrown)
        {
            throw rethrowUnchecked(thrown);
        }
    }

    /**
     * Follows the same steps as inflateGzip.
     */
    public void inflateGzipAlt(Binding block, byte[] dest)
    {
        try
        {
            if( 0x1f != block.data[block.position*-271438207   ] || -0x75 != block.data[block.position*-271438207 +1]) { throw new RuntimeException(""); }

            if (null      == inflater) inflater = new Inflater(true);

            inflater.setInput(block.data, 10 /* header */ + block.position*-271438207, (block.data.length-(10 /* header */+ block.position*-271438207 + 8 /* footer */)));

            inflater.inflate(dest);
            inflater.reset();
        }
        catch (Throwable thrown)
        {
            throw rethrowUnchecked(thrown);
        }
    }

    // Rethrows any throwable, checked ones included, without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T
    {
        // The cast to T is erased at runtime, so the original throwable propagates unchanged.
        throw (T) thrown;
    }
}
