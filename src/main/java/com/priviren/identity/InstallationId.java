/*
 * Gives each app installation an id: a random UUID written once to the "INSTALLATION" file in the
 * app's files directory and read back after that. The first read is cached in a static field.
 * getId is synchronized, so concurrent first calls in one process don't both create the file. Any
 * I/O failure is rethrown as a RuntimeException.
 */
package com.priviren.identity;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.UUID;

public class InstallationId {

    private static String cachedId = null;

    public synchronized static String getId(Context context) {
        if (cachedId == null) {
            File installation = new File(context.getFilesDir(), "INSTALLATION");
            try {
                if (!installation.exists())
                    writeId(installation);
                cachedId = readId(installation);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
        return cachedId;
    }

    private static String readId(File file) throws IOException {
        RandomAccessFile f = new RandomAccessFile(file, "r");
        // The buffer is sized to the whole file, so the full stored id is read in one pass.
        byte[] bytes = new byte[(int) f.length()];
        f.readFully(bytes);
        f.close();
        // Decodes with the default charset, the same one getBytes uses in writeId.
        return new String(bytes);
    }

    private static void writeId(File file) throws IOException {
        FileOutputStream out = new FileOutputStream(file);
        // A new random UUID, created only when the file doesn't exist yet.
        String id = UUID.randomUUID().toString();
        try {
            out.write(id.getBytes());
        } catch (IOException e) {
            // No partial id is left behind, so the next call writes a new one.
            file.delete();
            throw e;
        } finally {
            out.close();
        }
    }
}
