/*
 * Holds one resource file's bytes at a time: selectFile reads the whole stream into memory,
 * readBytes copies out one entry by summing the lengths of the entries before it, and
 * closeResource drops the bytes. Calls must come in that order, since readBytes reads the static
 * file directly. The shared Random is seeded from the clock once, when the class loads.
 */
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Random;

/**
 * Reads entries of a class-path resource file: a 16-bit entry count, each entry's 16-bit length,
 * then the entries, little-endian. Also gives the random numbers.
 */
public class ResourceLoader
{
    private static byte[] file;
    private static Random random = new Random(readSeed());

    public static void selectFile(String name)
    {
        try {
            InputStream is = ResourceLoader.class.getResourceAsStream(name);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            // read returns -1 at the end of the stream, which ends the loop.
            for (int n; (n = is.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            is.close();
            file = out.toByteArray();
        } catch (Exception ex) {
            TextRenderer.logError("selectFile", "reading " + name, ex);
        }
    }

    private static int readShort(int pos)
    {
        return (file[pos] & 255) | ((file[pos + 1] & 255) << 8);
    }

    public static byte[] readBytes(int index)
    {
        // Entry data starts after the count and the length table: with 3 entries that is byte 8.
        int start = 2 + 2 * readShort(0);
        for (int i = 0; i < index; i++) {
            // Lengths of the entries before index are added to reach its start: entries 10 and 20
            // long put entry 2 at 8 + 30 = 38.
            start += readShort(2 + 2 * i);
        }
        byte[] entry = new byte[readShort(2 + 2 * index)];
        System.arraycopy(file, start, entry, 0, entry.length);
        return entry;
    }

    public static void closeResource()
    {
        file = null;
    }

    public static int readSeed()
    {
        // Only the low 32 bits of the millisecond clock are kept.
        return (int)System.currentTimeMillis();
    }

    // A random int from min up to but not including max.
    public static int randomRange(int min, int max)
    {
        // max must exceed min because nextInt needs a positive bound; randomRange(3, 5) gives 3 or
        // 4.
        return min + random.nextInt(max - min);
    }
}
