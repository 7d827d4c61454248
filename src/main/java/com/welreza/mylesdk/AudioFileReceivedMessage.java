/*
 * Encodes a receive acknowledgement as a little-endian file index, a command byte and a fixed
 * block of packet numbers. FileReceiver.fileSent fills it with packet numbers it still lacks and
 * uses the command byte as their count, or sends an empty list with COMMAND_COMPLETE when nothing
 * is missing.
 */
package com.welreza.mylesdk;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class AudioFileReceivedMessage {
    /* Number of packet numbers that fit into a 20-byte message
     * after the file index and command fields.
     */
    public static final int SIZEOF_SHORT_TYPE = 2;
    public static final int SIZEOF_FILE_INDEX_FIELD = 2;
    public static final int SIZEOF_COMMAND_FIELD = 1;

    /**
     * (20 - 2 - 1) / 2 rounds down to 8 packet numbers.
     */
    public static final int MAX_PACKET_NUMBER_COUNT = (20 - SIZEOF_FILE_INDEX_FIELD - SIZEOF_COMMAND_FIELD) / SIZEOF_SHORT_TYPE;

    public static final int COMMAND_COMPLETE = 0;

    private int mFileIndex;
    private int mCommand;
    private short[] mPacketNumbers;

    public AudioFileReceivedMessage(int fileIndex, int command, short[] packetNumbers) {
        mFileIndex = fileIndex;
        mCommand = command;
        mPacketNumbers = packetNumbers;
    }

    public byte[] toBytes() {
        // The buffer is always 19 bytes, and slots beyond the array's length stay zero, so an
        // empty array yields the index, the command and 16 zero bytes.
        ByteBuffer out = ByteBuffer.allocate(SIZEOF_FILE_INDEX_FIELD + SIZEOF_COMMAND_FIELD + MAX_PACKET_NUMBER_COUNT * SIZEOF_SHORT_TYPE);
        out.order(ByteOrder.LITTLE_ENDIAN);
        out.putShort((short)mFileIndex);
        out.put((byte)mCommand);
        for (int i = 0; i < mPacketNumbers.length; i++) {
            out.putShort(mPacketNumbers[i]);
        }
        return out.array();
    }

    public int getFileIndex() { return mFileIndex; }
    public int getCommand() { return mCommand; }
    public short[] getPacketNumbers() { return mPacketNumbers; }

    public void setCommand(int command) { mCommand = command; }
}
