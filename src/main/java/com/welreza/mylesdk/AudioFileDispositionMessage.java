/*
 * Encodes a file index and a transfer-or-delete command code into a three-byte little-endian
 * payload, and renders both values as text for logging.
 */
package com.welreza.mylesdk;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class AudioFileDispositionMessage {
    public static final int COMMAND_TRANSFER_FILE = 0;
    public static final int COMMAND_DELETE_FILE = 1;

    private int mFileIndex;
    private int mCommand;

    public AudioFileDispositionMessage(int fileIndex, int command) {
        mFileIndex = fileIndex;
        mCommand = command;
    }

    public byte[] toBytes() {
        // 2-byte file index followed by 1-byte command
        ByteBuffer out = ByteBuffer.allocate(3);
        // Little-endian order puts the low index byte first, so index 5 with COMMAND_DELETE_FILE
        // encodes as 05 00 01.
        out.order(ByteOrder.LITTLE_ENDIAN);
        // Only the low 16 bits of the index survive the cast, so 70000 is written as 4464.
        out.putShort((short)mFileIndex);
        out.put((byte)mCommand);

        return out.array();
    }

    @Override
    public String toString() {
        String NEW_LINE = System.getProperty("line.separator");
        String s = "Audio File Disposition message:" + NEW_LINE;
        s += String.format("\tFile index: %d (0x%02x)" + NEW_LINE, mFileIndex, mFileIndex);
        s += String.format("\tCommand: %d (0x%02x)" + NEW_LINE, mCommand, mCommand);
        return s;
    }

    public int getFileIndex() { return mFileIndex; }
    public int getCommand() { return mCommand; }
}
