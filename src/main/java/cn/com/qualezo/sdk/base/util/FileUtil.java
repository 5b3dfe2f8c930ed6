package cn.com.qualezo.sdk.base.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * File writing utilities.
 */
public class FileUtil {
    /**
     * Writes the given byte array to the given file
     *
     * @param bytes input byte array
     * @param file  output file
     * @return absolute path of the written file
     */
    public static String writeBytesToFile(final byte[] bytes, final File file)
            throws IOException {
        FileOutputStream fout = null;
        try {
            if (bytes == null || bytes.length <= 0) {
                throw new IOException("NULL input stream in writeToDisk");
            }
            fout = new FileOutputStream(file);
            fout.write(bytes);
        } finally {
            if (fout != null) {
                fout.flush();
                fout.close();
            }
        }
        final String path = file.getAbsolutePath();
        return path;
    }
}
