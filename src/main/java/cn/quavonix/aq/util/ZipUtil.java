/*
 * Converts between raw bytes and zlib-compressed bytes with the JDK Deflater and Inflater. Each is
 * pumped through a 1 KiB buffer into a growing byte stream, and the inflated result is decoded as
 * UTF-8 text.
 */
package cn.quavonix.aq.util;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

/**
 * The payload form of the cloud (WLAN) gateway link: zlib (RFC 1950) over UTF-8 JSON text.
 */
public class ZipUtil {

    public static byte[] compress(byte[] data) {
        Deflater deflater = new Deflater();
        deflater.setInput(data);
        // finish marks the input as complete, so deflate writes the trailer and finished
        // eventually turns true.
        deflater.finish();
        ByteArrayOutputStream out = new ByteArrayOutputStream(data.length);
        byte[] buf = new byte[1024];
        while (!deflater.finished()) {
            out.write(buf, 0, deflater.deflate(buf));
        }
        deflater.end();
        return out.toByteArray();
    }

    /**
     * Returns "" when the bytes are no whole zlib stream.
     */
    public static String decompressToString(byte[] data) {
        Inflater inflater = new Inflater();
        inflater.setInput(data);
        ByteArrayOutputStream out = new ByteArrayOutputStream(data.length * 2);
        byte[] buf = new byte[1024];
        try {
            while (!inflater.finished()) {
                int count = inflater.inflate(buf);
                // No output while the inflater needs more input or a preset dictionary means the
                // stream is cut short; returning here ends what would be an endless loop.
                if (count == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
                    return "";
                }
                out.write(buf, 0, count);
            }
            return out.toString("UTF-8");
        } catch (DataFormatException e) {
            e.printStackTrace();
            return "";
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        } finally {
            // Frees the native zlib memory on every exit path.
            inflater.end();
        }
    }
}
