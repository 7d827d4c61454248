package com.cybedex.utils;

import android.content.Context;

import com.cybedex.MyleConfig;
import com.cybedex.model.RecordInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads WAV headers and deletes the records' WAV files.
 */
public class AudioUtils {
    private static final String TAG = AudioUtils.class.getSimpleName();

    private AudioUtils() {
        // This is a utility class
    }

    /**
     * Deletes every record's WAV file.
     */
    public static void clearAllWavFiles(Context context) {
        File[] files = MyleConfig.getRecordsDir(context).listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                // The check ignores case, so .WAV files are deleted too.
                return name.toLowerCase().endsWith(".wav");
            }
        });
        // listFiles gives null when the directory is missing or can't be read.
        if (files != null) {
            for (File file : files) {
                // A failed deletion is ignored.
                file.delete();
            }
        }
    }

    /**
     * Reads the format of a WAV file from its RIFF header: the channels, the sample rate and the
     * bits per sample of its "fmt " chunk, and where the samples of its "data" chunk lie. Null
     * when the file can't be read or isn't a WAV file.
     */
    public static RecordInfo getRecordInfo(String path) {
        InputStream is = null;
        try {
            is = new FileInputStream(path);
            byte[] riff = readBytes(is, 12);
            if (!"RIFF".equals(new String(riff, 0, 4, "US-ASCII")) || !"WAVE".equals(new String(riff, 8, 4, "US-ASCII"))) {
                LogUtils.mLogE(TAG, "Not a WAV file: " + path);
                return null;
            }
            RecordInfo recordInfo = null;
            // Counts bytes from the start of the file, so at "data" it is where the samples begin.
            long offset = 12;
            // Chunks follow one another as a 4-byte id and a 4-byte little-endian size; "fmt "
            // comes before "data" and the others are skipped. A chunk of odd size is followed by
            // a pad byte.
            while (true) {
                byte[] chunkHeader = readBytes(is, 8);
                String chunkId = new String(chunkHeader, 0, 4, "US-ASCII");
                int chunkSize = readInt(chunkHeader, 4);
                offset += 8;
                // e.g. a chunk of size 17 is followed by one pad byte, so 18 bytes are skipped.
                long toSkip = chunkSize + (chunkSize & 1);
                if ("fmt ".equals(chunkId)) {
                    // Only the 16 bytes of PCM fields are read. A longer fmt chunk's extra bytes
                    // are skipped through toSkip.
                    byte[] fmt = readBytes(is, 16);
                    recordInfo = new RecordInfo();
                    recordInfo.setFilePath(path);
                    // Within fmt, channels are at 2, sample rate at 4 and bits per sample at 14.
                    recordInfo.setChannels(readShort(fmt, 2));
                    recordInfo.setSampleRate(readInt(fmt, 4));
                    recordInfo.setBitDepth(readShort(fmt, 14));
                    toSkip -= 16;
                } else if ("data".equals(chunkId) && recordInfo != null) {
                    // e.g. a plain 44-byte header gives offset 44: 12 for RIFF, 8 + 16 for fmt and
                    // 8 for the data header.
                    recordInfo.setDataOffset(offset);
                    recordInfo.setDataSize(chunkSize);
                    return recordInfo;
                }
                // A data chunk met before fmt is skipped like any other chunk.
                offset += chunkSize + (chunkSize & 1);
                while (toSkip > 0) {
                    long skipped = is.skip(toSkip);
                    // skip may return 0 at end of file; treating that as an error stops an endless
                    // loop.
                    if (skipped <= 0) {
                        throw new IOException("Unexpected end of file");
                    }
                    toSkip -= skipped;
                }
            }
        } catch (IOException e) {
            // A file that ends before any data chunk comes here through readBytes and gives null.
            LogUtils.mLogE(TAG, "Unable to read the WAV header of " + path, e);
            return null;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Loops because read may return fewer bytes than asked for.
     */
    private static byte[] readBytes(InputStream is, int length) throws IOException {
        byte[] bytes = new byte[length];
        int offset = 0;
        while (offset < length) {
            int count = is.read(bytes, offset, length - offset);
            if (count < 0) {
                throw new IOException("Unexpected end of file");
            }
            offset += count;
        }
        return bytes;
    }

    /**
     * Little-endian: bytes 40 1F 00 00 give 8000.
     */
    private static int readInt(byte[] bytes, int offset) {
        return (bytes[offset] & 0xFF) | (bytes[offset + 1] & 0xFF) << 8
                | (bytes[offset + 2] & 0xFF) << 16 | (bytes[offset + 3] & 0xFF) << 24;
    }

    /**
     * Unsigned little-endian: bytes 10 00 give 16.
     */
    private static int readShort(byte[] bytes, int offset) {
        return (bytes[offset] & 0xFF) | (bytes[offset + 1] & 0xFF) << 8;
    }
}
