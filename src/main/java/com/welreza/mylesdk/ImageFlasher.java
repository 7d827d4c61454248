/*
 * Sends a firmware image to a device in 16-byte blocks. start() reads the whole file into memory
 * and reports the metadata through onInit. The device then asks for blocks by index:
 * handleNextBlock answers each request through onSendBlock and reports progress. handleCompletion
 * checks the version the device reports, and handleReject and handleDisconnection abort. A
 * non-null mImageData marks a transfer in progress, and cleanup() clears it.
 */
package com.welreza.mylesdk;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Arrays;

public class ImageFlasher {
    private static final int BLOCK_SIZE = 16;

    byte[] mImageData;
    ImageMetadataMessage mCurrentImageMetadataMessage;
    String mImagePath;
    int mBlockCount;
    double mProgress;
    private boolean mIsVersionCheck;

    /**
     * Progress is reported only when it has moved by at least one percent, or when it reaches the
     * end.
     */
    private static final double PROGRESS_LOG_DELTA = 0.01f;

    private Callbacks mCallbacks;

    public synchronized boolean isInProgress() {
        return mImageData != null;
    }

    public void start(ImageMetadataMessage imageMetadataMessage, String imagePath, Callbacks callbacks) {
        mCurrentImageMetadataMessage = imageMetadataMessage;
        mImagePath = imagePath;
        mCallbacks = callbacks;

        RandomAccessFile f = null;
        try {
            f = new RandomAccessFile(mImagePath, "r");
            long longlength = f.length();
            int length = (int) longlength;
            // Casting a length of 2^31 bytes or more to int changes the value, so a mismatch
            // detects files that are too large for a byte array.
            if (length != longlength)
                throw new IOException("File size >= 2 GB");
            mImageData = new byte[length];
            f.readFully(mImageData);
        } catch (IOException ex) {
            // On a read failure the error goes to onException and onInit is never called.
            mCallbacks.onException(new ImageFlasherException(ex));
            return;
        } finally {
            try {
                if (f != null) {
                    f.close();
                }
            } catch (IOException ex) {
                mCallbacks.onException(new ImageFlasherException(ex));
                return;
            }
        }

        // Integer division drops a partial last block: a length of 100 gives 6 blocks, and the
        // last 4 bytes are not counted.
        mBlockCount = imageMetadataMessage.getLength() / BLOCK_SIZE;
        mProgress = 0;

        mCallbacks.onInit(imageMetadataMessage);
    }

    public void handleReject(ExistingImageMetadata existingImageMetadata) {
        if (isInProgress()) {
            mCallbacks.onException(new ImageFlasherException(String.format("New firmware image is rejected by device. " +
                    "Currently installed version is %s", existingImageMetadata.getVersion())));
            cleanup();
        }
    }

    public void handleNextBlock(int block) {
        if (!isInProgress()) {
            return;
        }

        // The value 0xFFFF is read as the device's signal that the transfer has failed.
        if (block == 0xFFFF) {
            mCallbacks.onException(new ImageFlasherException("An error happened during image transferring"));
            cleanup();
        } else {
            // For example, a start address of 0x100 and block 3 give offset 256 + 48 = 304, so
            // bytes 304 to 319 are sent. copyOfRange pads with zeros past the end of the image and
            // throws if the offset is beyond it.
            int offset = mCurrentImageMetadataMessage.getStartAddress() + block * BLOCK_SIZE;
            mCallbacks.onSendBlock(new SendBlockMessage(block, Arrays.copyOfRange(mImageData, offset, offset + BLOCK_SIZE)));
            // Block n is the (n + 1)th sent, so the last block reaches 100%.
            double newProgress = (double) (block + 1) / mBlockCount;
            // With 200 blocks, each block adds 0.005, so progress is reported on every second
            // block and always on the last.
            if (Math.abs(newProgress - mProgress) >= PROGRESS_LOG_DELTA || newProgress == 1.0) {
                mProgress = newProgress;
                mCallbacks.onProgress(mProgress * 100);
            }
        }
    }

    public void handleCompletion(String realVersion) {
        if (isInProgress()) {
            if (realVersion.equals(mCurrentImageMetadataMessage.getVersion()))
                mCallbacks.onComplete();
            else
                mCallbacks.onException(new ImageFlasherException("New firmware version doesn't match the target one"));
        }

        // Runs even when no transfer is active.
        cleanup();
    }

    private void cleanup() {
        mCurrentImageMetadataMessage = null;
        mImageData = null;
        mIsVersionCheck = false;
    }

    public void handleDisconnection() {
        // A disconnection counts as a failure only while the last reported progress is below
        // (n-1)/n; for 10 blocks that is 0.9, reached once block 8 has been sent.
        if (mProgress < (mBlockCount - 1.0) / mBlockCount) {
            mCallbacks.onException(new ImageFlasherException("Device was disconnected during flashing"));
            cleanup();
        }
    }

    /**
     * The flag is only stored and read here, and cleanup() resets it.
     */
    public void setIsVersionCheck(boolean isVersionCheck) {
        mIsVersionCheck = isVersionCheck;
    }

    public boolean getIsVersionCheck() {
        return mIsVersionCheck;
    }

    public class ImageFlasherException extends Exception {
        public ImageFlasherException(String msg) {
            super(msg);
        }

        public ImageFlasherException(Exception ex) {
            super(ex.getMessage(), ex);
        }
    }

    public static abstract class Callbacks {
        public void onInit(ImageMetadataMessage imageMetadataMessage) {}

        public void onSendBlock(SendBlockMessage sendBlockMessage) {}

        public void onProgress(double percentage) {}

        public void onComplete() {}

        public void onException(ImageFlasherException e) {}
    }
}
