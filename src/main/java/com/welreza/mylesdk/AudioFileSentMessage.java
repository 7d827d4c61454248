/*
 * Reads the first two bytes of a message as a little-endian unsigned file index and ignores the
 * rest; FileReceiver.fileSent echoes this index in its acknowledgements.
 */
package com.welreza.mylesdk;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class AudioFileSentMessage {
    private int mFileIndex;

    public AudioFileSentMessage(byte[] bytes) {
        ByteBuffer in = ByteBuffer.wrap(bytes);
        in.order(ByteOrder.LITTLE_ENDIAN);
        mFileIndex = in.getShort() & 0x0000FFFF;
    }

    public int getFileIndex() { return mFileIndex; }
}
