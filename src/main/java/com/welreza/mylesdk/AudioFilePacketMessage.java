/*
 * Splits an incoming message into a little-endian unsigned 16-bit packet number and the remaining
 * payload bytes, which FileReceiver.addPacket copies into its file buffer.
 */
package com.welreza.mylesdk;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class AudioFilePacketMessage {
    public static final int SIZEOF_PACKET_NUMBER = 2;

    private int mPacketNumber;
    private byte[] mBytes;

    public AudioFilePacketMessage(byte[] message) {
        ByteBuffer in = ByteBuffer.wrap(message);
        in.order(ByteOrder.LITTLE_ENDIAN);
        // The mask keeps the number unsigned: bytes FF FF give 65535, not -1.
        mPacketNumber = in.getShort() & 0x0000FFFF;
        mBytes = new byte[in.remaining()];
        in.get(mBytes);
    }

    public int getPacketNumber() { return mPacketNumber; }
    public byte[] getBytes() { return mBytes; }
}
