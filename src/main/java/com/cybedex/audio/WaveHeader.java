package com.cybedex.audio;

import java.io.IOException;
import java.io.OutputStream;

/**
 * The 44-byte RIFF/WAVE header put before PCM data: a "fmt " chunk with the format, then the
 * head of the "data" chunk. All numbers are little-endian.
 */
public class WaveHeader {
    private short mFormat;
    private short mNumChannels;
    private int mSampleRate;
    private short mBitsPerSample;
    private int mNumBytes;

    /**
     * @param format        1 for PCM
     * @param numChannels   1 for mono, 2 for stereo
     * @param sampleRate    samples per second, e.g. 8000
     * @param bitsPerSample e.g. 16
     * @param numBytes      length of the audio data that follows the header
     */
    public WaveHeader(short format, short numChannels, int sampleRate, short bitsPerSample, int numBytes) {
        mFormat = format;
        mNumChannels = numChannels;
        mSampleRate = sampleRate;
        mBitsPerSample = bitsPerSample;
        mNumBytes = numBytes;
    }

    /**
     * Writes exactly 44 bytes: 12 for RIFF, size and WAVE, 24 for the fmt chunk, and 8 for the
     * data chunk's head. The caller writes the samples after.
     */
    public void write(OutputStream out) throws IOException {
        writeId(out, "RIFF");
        // The rest of the file after this field: 36 more header bytes and the data.
        writeInt(out, 36 + mNumBytes);
        writeId(out, "WAVE");

        writeId(out, "fmt ");
        // 16 is the size of the fmt body that follows: 2+2+4+4+2+2 bytes for plain PCM.
        writeInt(out, 16);
        writeShort(out, mFormat);
        writeShort(out, mNumChannels);
        writeInt(out, mSampleRate);
        // Byte rate and block align, e.g. 8000 Hz mono 16-bit gives 16000 bytes/s and 2 bytes.
        writeInt(out, mNumChannels * mSampleRate * mBitsPerSample / 8);
        writeShort(out, (short) (mNumChannels * mBitsPerSample / 8));
        writeShort(out, mBitsPerSample);

        writeId(out, "data");
        writeInt(out, mNumBytes);
    }

    /**
     * Each char goes out as one byte, since write(int) keeps only the low 8 bits.
     */
    private static void writeId(OutputStream out, String id) throws IOException {
        for (int i = 0; i < id.length(); i++) {
            out.write(id.charAt(i));
        }
    }

    /**
     * Little-endian. Each shift puts the next byte into the low 8 bits that write keeps, e.g.
     * 16000 (0x3E80) goes out as 80 3E 00 00.
     */
    private static void writeInt(OutputStream out, int val) throws IOException {
        out.write(val);
        out.write(val >> 8);
        out.write(val >> 16);
        out.write(val >> 24);
    }

    private static void writeShort(OutputStream out, short val) throws IOException {
        out.write(val);
        out.write(val >> 8);
    }
}
