/*
 * Holds a 12-byte little-endian image metadata record: a 16-bit CRC, three version bytes, an image
 * type byte, a 24-bit start address and a 24-bit length. The constructor decodes the bytes,
 * toBytes() writes them back in the same layout, and parse() builds a record from a hex string.
 */
package com.welreza.mylesdk;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class ImageMetadataMessage {

    int mCrc;
    byte mMajor;
    byte mMinor;
    byte mPatch;
    byte mImageType;
    byte mStartAddress1;
    byte mStartAddress2;
    byte mStartAddress3;
    byte mLength1;
    byte mLength2;
    byte mLength3;

    /**
     * Needs at least 12 bytes, or ByteBuffer throws BufferUnderflowException.
     */
    public ImageMetadataMessage(byte[] bytes) {
        ByteBuffer in = ByteBuffer.wrap(bytes);
        in.order(ByteOrder.LITTLE_ENDIAN);

        // The mask keeps the CRC unsigned, in the range 0 to 65535.
        mCrc = in.getShort() & 0xffff;
        mMajor = in.get();
        mMinor = in.get();
        mPatch = in.get();
        mImageType = in.get();
        mStartAddress1 = in.get();
        mStartAddress2 = in.get();
        mStartAddress3 = in.get();
        mLength1 = in.get();
        mLength2 = in.get();
        mLength3 = in.get();
    }

    public int getCrc() {
        return mCrc;
    }

    public String getVersion() {
        return String.format("%d.%d.%d", mMajor, mMinor, mPatch);
    }

    public byte getImageType() {
        return mImageType;
    }

    public int getStartAddress() {
        // The 24-bit value is assembled low byte first, and masking stops sign extension; for
        // example, bytes 0x00, 0x10, 0x02 give 0x021000, which is 135168.
        return (mStartAddress1 & 0xff) + ((mStartAddress2 & 0xff) << 8) + ((mStartAddress3 & 0xff) << 16);
    }

    public int getLength() {
        return (mLength1 & 0xff) + ((mLength2 & 0xff) << 8) + ((mLength3 & 0xff) << 16);
    }

    public byte[] toBytes() {
        ByteBuffer out = ByteBuffer.allocate(12);
        out.order(ByteOrder.LITTLE_ENDIAN);

        out.putShort((short)mCrc);
        out.put(mMajor);
        out.put(mMinor);
        out.put(mPatch);
        out.put(mImageType);
        out.put(mStartAddress1);
        out.put(mStartAddress2);
        out.put(mStartAddress3);
        out.put(mLength1);
        out.put(mLength2);
        out.put(mLength3);

        return out.array();
    }

    public static ImageMetadataMessage parse(String hexString) {
        // Each pair of characters becomes one byte in base 16; any character that is not hex makes
        // parseInt throw NumberFormatException.
        if (hexString.length() % 2 != 0)
            throw new IllegalArgumentException("Input string must contain an even number of characters");

        byte result[] = new byte[hexString.length() / 2];
        char enc[] = hexString.toCharArray();
        for (int i = 0; i < enc.length; i += 2) {
            StringBuilder curr = new StringBuilder(2);
            curr.append(enc[i]).append(enc[i + 1]);
            result[i / 2] = (byte) Integer.parseInt(curr.toString(), 16);
        }

        return new ImageMetadataMessage(result);
    }
}
