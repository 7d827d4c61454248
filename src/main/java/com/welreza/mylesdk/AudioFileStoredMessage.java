/*
 * Decodes an 18-byte little-endian file description: ten single bytes for a version, existence and
 * time-validity flags, a codec and timestamp fields, then a 32-bit size, a 16-bit packet size and
 * a 16-bit index. FileReceiver uses the size and packet size to lay out its buffer and packet
 * table, and the time fields to date the finished file. toString produces text for logging.
 */
package com.welreza.mylesdk;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class AudioFileStoredMessage {
    /**
     * Each flag counts as set only when its byte is exactly 1; any other value, such as 2 or 0xFF,
     * reads as false.
     */
    private static final int FILE_EXISTS_FLAG = 1;
    private static final int TIME_VALID_FLAG = 1;
    private byte mVersion;
    private byte mFileExists;
    private byte mTimeValid;
    private byte mCodecId;
    private byte mSecond;
    private byte mMinute;
    private byte mHour;
    private byte mDay;
    private byte mMonth;
    private byte mYear;
    private int mFileSize;
    private int mPacketSize;
    private int mFileIndex;

    public AudioFileStoredMessage(byte[] bytes) {
        ByteBuffer in = ByteBuffer.wrap(bytes);
        in.order(ByteOrder.LITTLE_ENDIAN);
        mVersion = in.get();
        mFileExists = in.get();
        mTimeValid = in.get();
        mCodecId = in.get();
        mSecond = in.get();
        mMinute = in.get();
        mHour = in.get();
        mDay = in.get();
        mMonth = in.get();
        mYear = in.get();
        // A size with the top bit set, such as bytes 00 00 00 80, reads as a negative int, which
        // FileReceiver.start rejects as invalid.
        mFileSize = in.getInt() & 0xFFFFFFFF;
        // Packet size and index are masked to the unsigned range 0 to 65535.
        mPacketSize = in.getShort() & 0x0000FFFF;
        mFileIndex = in.getShort() & 0x0000FFFF;
    }

    @Override
    public String toString() {
        String NEW_LINE = System.getProperty("line.separator");
        String s = "Audio File Stored message:" + NEW_LINE;
        // Byte fields print as signed decimals but as unsigned hex, so a byte 0xFF shows as -1
        // (0xff).
        s += String.format("\tMetadata version: %d (0x%02x)" + NEW_LINE, mVersion, mVersion);
        s += String.format("\tFile exists: %d (0x%02x)" + NEW_LINE, mFileExists, mFileExists);
        s += String.format("\tTime and date valid: %d (0x%02x)" + NEW_LINE, mTimeValid, mTimeValid);
        s += String.format("\tCodec ID: %d (0x%02x)" + NEW_LINE, mCodecId, mCodecId);
        s += String.format("\tSecond: %d (0x%02x)" + NEW_LINE, mSecond, mSecond);
        s += String.format("\tMinute: %d (0x%02x)" + NEW_LINE, mMinute, mMinute);
        s += String.format("\tHour: %d (0x%02x)" + NEW_LINE, mHour, mHour);
        s += String.format("\tDay: %d (0x%02x)" + NEW_LINE, mDay, mDay);
        s += String.format("\tMonth: %d (0x%02x)" + NEW_LINE, mMonth, mMonth);
        s += String.format("\tYear: %d (0x%02x)" + NEW_LINE, mYear, mYear);
        // For int fields %02x only sets a minimum width, so a size of 4096 prints as 0x1000.
        s += String.format("\tFile size: %d (0x%02x)" + NEW_LINE, mFileSize, mFileSize);
        s += String.format("\tPacket size: %d (0x%02x)" + NEW_LINE, mPacketSize, mPacketSize);
        s += String.format("\tFile index: %d (0x%02x)" + NEW_LINE, mFileIndex, mFileIndex);
        return s;
    }

    public Boolean isTimeValid() {
        return mTimeValid == TIME_VALID_FLAG;
    }

    public Boolean doesFileExist() {
        return mFileExists == FILE_EXISTS_FLAG;
    }

    public byte getVersion() { return mVersion; }
    public byte getFileExists() { return mFileExists; }
    public byte getCodecId() { return mCodecId; }
    public byte getSecond() { return mSecond; }
    public byte getMinute() { return mMinute; }
    public byte getHour() { return mHour; }
    public byte getDay() { return mDay; }
    public byte getMonth() { return mMonth; }
    public byte getYear() { return mYear; }
    public int getFileSize() { return mFileSize; }
    public int getPacketSize() { return mPacketSize; }
    public int getFileIndex() { return mFileIndex; }
}
