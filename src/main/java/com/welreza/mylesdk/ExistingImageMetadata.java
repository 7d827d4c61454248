/*
 * Reads ten bytes describing an image: three version numbers, an image type, and a 24-bit start
 * address and length, each stored as three little-endian bytes that the getters reassemble.
 */
package com.welreza.mylesdk;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class ExistingImageMetadata {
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

    public ExistingImageMetadata(byte[] data) {
        ByteBuffer in = ByteBuffer.wrap(data);
        in.order(ByteOrder.LITTLE_ENDIAN);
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

    public String getVersion() { return String.format("%d.%d.%d", mMajor, mMinor, mPatch); }
    public byte getImageType() { return mImageType; }
    public int getStartAddress() {
        // Masking each byte stops sign extension before the shift, so bytes 00 10 02 give
        // 0x021000, which is 135168.
        return (mStartAddress1 & 0xff) + ((mStartAddress2 & 0xff) << 8) + ((mStartAddress3 & 0xff) << 16);
    }
    public int getLength() {
        return (mLength1 & 0xff) + ((mLength2 & 0xff) << 8) + ((mLength3 & 0xff) << 16);
    }
}
