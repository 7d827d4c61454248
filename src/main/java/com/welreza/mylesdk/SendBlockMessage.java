/*
 * Packs a block for sending: a 16-bit little-endian block index followed by the payload bytes.
 */
package com.welreza.mylesdk;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class SendBlockMessage {

    private int mBlock;
    private byte[] mBytes;

    public SendBlockMessage(int block, byte[] bytes)
    {
        mBlock = block;
        mBytes = bytes;
    }

    public byte[] toBytes() {
        // The 18 bytes are 2 for the index and 16 for the payload; a shorter payload leaves zeros
        // at the end, and a longer one overflows the buffer.
        ByteBuffer out = ByteBuffer.allocate(18);
        out.order(ByteOrder.LITTLE_ENDIAN);

        out.putShort((short)mBlock);

        for (int i = 0; i < mBytes.length; i++)
            out.put(mBytes[i]);

        return out.array();
    }
}
