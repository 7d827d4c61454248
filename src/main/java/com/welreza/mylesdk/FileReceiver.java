/*
 * Reassembles an audio file from numbered packets into one byte array. start sizes the buffer and
 * a per-packet table from the stored-file metadata, and addPacket copies each payload into place
 * and reports progress. Each fileSent call then either requests still-missing packets through
 * onAcknowledge or, when none remain, acknowledges completion, delivers the file through
 * onComplete and clears all state.
 */
package com.welreza.mylesdk;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class FileReceiver {

    /**
     * Received packets store this byte widened to -1, which no round counter reaches; a missing
     * packet holds the cleanup round that will request it.
     */
    private static final byte PACKET_RECEIVED = (byte)0xFF;
    /**
     * The float literal widens to slightly above 0.1, so with 20 packets the first report comes at
     * 3 packets (15%), not at 2.
     */
    private static final double PROGRESS_LOG_DELTA = 0.1f;
    private static final double NANO_SECONDS_IN_SECOND = 1000000000.0;
    /**
     * At most three batches, 24 packet numbers, go out per fileSent call.
     */
    private static final int MAX_SUBSEQUENT_RESEND_REQUEST_COUNT = 3;

    AudioFileStoredMessage mCurrentFileMetadata;
    Boolean mCleanup;
    int mCurrentCleanupIteration;
    int mCurrentFilePacketsNumber;
    byte[] mCurrentFileData;
    int[] mCurrentFilePackets;
    int mMissingPacketsCount;
    int mReceivedPacketsCount;
    int mReceivedDuplicatePacketsCount;
    long mStartTime;
    double mProgress;
    private Callbacks mCallbacks;

    public synchronized boolean isInProgress() {
        return mCurrentFilePacketsNumber > 0;
    }

    public void start(AudioFileStoredMessage metadata, Callbacks callbacks) {
        int packetDataExcludingPacketNumber = metadata.getPacketSize() - AudioFilePacketMessage.SIZEOF_PACKET_NUMBER;
        // A packet size of 2 or less or a negative file size leaves the receiver idle, and
        // addPacket and fileSent then ignore input.
        if (packetDataExcludingPacketNumber <= 0 || metadata.getFileSize() < 0) {
            mCurrentFileMetadata = null;
            mCallbacks = null;
            mCurrentFilePacketsNumber = 0;
            mCurrentFileData = null;
            mCurrentFilePackets = null;
            return;
        }

        mCurrentFileMetadata = metadata;
        mCallbacks = callbacks;
        // The count rounds up: packet size 20 leaves 18 data bytes, so a 100-byte file needs 5
        // full packets plus one of 10 bytes, 6 in all.
        mCurrentFilePacketsNumber = metadata.getFileSize() / packetDataExcludingPacketNumber + ((metadata.getFileSize() % packetDataExcludingPacketNumber != 0) ? 1 : 0);
        mCurrentFileData = new byte[metadata.getFileSize()];
        mCurrentFilePackets = new int[mCurrentFilePacketsNumber];
        mMissingPacketsCount = 0;
        mReceivedPacketsCount = 0;
        mReceivedDuplicatePacketsCount = 0;
        mStartTime = System.nanoTime();
        mProgress = 0;
        mCleanup = false;
    }

    public synchronized void addPacket(AudioFilePacketMessage message) {
        if (mCurrentFileMetadata == null || mCurrentFilePackets == null || mCurrentFileData == null) return;
        int packetNumber = message.getPacketNumber();
        if (packetNumber < 0 || packetNumber >= mCurrentFilePacketsNumber) return;

        int packetDataExcludingPacketNumber = mCurrentFileMetadata.getPacketSize() - AudioFilePacketMessage.SIZEOF_PACKET_NUMBER;
        // Only the last packet copies a shorter remainder; in that example packet 5 copies 100 - 5
        // * 18 = 10 bytes.
        int messageDataToCopy = (mCurrentFilePacketsNumber - 1 == message.getPacketNumber()) ?
                mCurrentFileMetadata.getFileSize() - message.getPacketNumber() * packetDataExcludingPacketNumber :
                packetDataExcludingPacketNumber;
        // A payload shorter than its share is dropped without marking the packet, so the packet
        // stays missing and can be requested again.
        if (message.getBytes() == null || message.getBytes().length < messageDataToCopy) return;

        if (mCurrentFilePackets[packetNumber] == PACKET_RECEIVED) {
            mReceivedDuplicatePacketsCount++;
        } else {
            mCurrentFilePackets[packetNumber] = PACKET_RECEIVED;
            mReceivedPacketsCount++;
        }

        System.arraycopy(message.getBytes(), 0, mCurrentFileData, message.getPacketNumber() * packetDataExcludingPacketNumber, messageDataToCopy);

        double newProgress = (double)mReceivedPacketsCount / mCurrentFilePacketsNumber;
        // A report goes out as a percentage after a move of at least the delta, and every time
        // progress equals 1.0.
        if (Math.abs(newProgress - mProgress) >= PROGRESS_LOG_DELTA || newProgress == 1.0) {
            mProgress = newProgress;
            mCallbacks.onProgress(mProgress * 100);
        }
    }

    public synchronized void fileSent(AudioFileSentMessage message) {
        if (mCurrentFileMetadata == null) return;

        if (!mCleanup) {
            // first file sent message - start collecting missing packet numbers
            mCleanup = true;
            mCurrentCleanupIteration = 0;
        }

        AudioFileReceivedMessage currentMessage = null;
        int acknowledgementBatchSize = 0;
        int acknowledgementBatchIndex = 0;
        int i;
        for (i = 0; i < mCurrentFilePacketsNumber; i++) {
            // A packet is requested when its table value equals the current round; the request
            // moves it to the next round, and its arrival overwrites that with the received mark.
            if (mCurrentFilePackets[i] == mCurrentCleanupIteration) {
                // After three full batches, the next missing packet ends the scan and stays in the
                // current round for the next call.
                if (acknowledgementBatchSize >= MAX_SUBSEQUENT_RESEND_REQUEST_COUNT)
                    break;
                mMissingPacketsCount++;

                if (acknowledgementBatchIndex == 0) {
                    currentMessage = new AudioFileReceivedMessage(message.getFileIndex(), AudioFileReceivedMessage.COMMAND_COMPLETE, new short[AudioFileReceivedMessage.MAX_PACKET_NUMBER_COUNT]);
                }
                currentMessage.getPacketNumbers()[acknowledgementBatchIndex] = (short)i;
                mCurrentFilePackets[i] = mCurrentCleanupIteration + 1;
                // The index wraps at 8, which sends a full batch with command 8; 11 missing
                // packets give one message with command 8 and one with command 3.
                acknowledgementBatchIndex = (acknowledgementBatchIndex + 1) % AudioFileReceivedMessage.MAX_PACKET_NUMBER_COUNT;

                if (acknowledgementBatchIndex == 0) {
                    currentMessage.setCommand(AudioFileReceivedMessage.MAX_PACKET_NUMBER_COUNT);
                    mCallbacks.onAcknowledge(currentMessage);
                    currentMessage = null;
                    acknowledgementBatchSize++;
                }
            }
        }
        if (currentMessage != null) {
            currentMessage.setCommand(acknowledgementBatchIndex);
            mCallbacks.onAcknowledge(currentMessage);
            acknowledgementBatchSize++;
        }
        // The round advances only when the scan reached the end and requested something, so the
        // next call re-checks the packets requested in this round.
        if (mCleanup && acknowledgementBatchSize > 0 && i == mCurrentFilePacketsNumber) {
            mCurrentCleanupIteration++;
        }
        if (acknowledgementBatchSize == 0) {
            AudioFileReceivedMessage ackMessage = new AudioFileReceivedMessage(message.getFileIndex(), AudioFileReceivedMessage.COMMAND_COMPLETE, new short[0]);
            mCallbacks.onAcknowledge(ackMessage);
            // Fire onComplete event
            Date date;
            if (mCurrentFileMetadata.isTimeValid()) {
                Calendar c = Calendar.getInstance();
                c.setTimeZone(TimeZone.getTimeZone("UTC"));
                // The stored year is an offset from 2000, the month goes directly into Calendar's
                // zero-based month field, and the day is raised by one, all read as UTC.
                c.set(mCurrentFileMetadata.getYear() + 2000, mCurrentFileMetadata.getMonth(), mCurrentFileMetadata.getDay() + 1, mCurrentFileMetadata.getHour(), mCurrentFileMetadata.getMinute(), mCurrentFileMetadata.getSecond());
                date = c.getTime();
            } else {
                date = new Date();
            }

            double transferTime = (System.nanoTime() - mStartTime) / NANO_SECONDS_IN_SECOND;
            int bytesPerSecond = (int)(mCurrentFileMetadata.getFileSize() / transferTime);

            mCallbacks.onComplete(date, mCurrentFileData, bytesPerSecond, mMissingPacketsCount, mReceivedDuplicatePacketsCount);

            // reset all transfer
            mCurrentFileMetadata = null;
            mCallbacks = null;
            mCurrentFilePacketsNumber = 0;
            mCurrentFileData = null;
            mCurrentFilePackets = null;
            mMissingPacketsCount = 0;
            mReceivedPacketsCount = 0;
            mReceivedDuplicatePacketsCount = 0;
            mStartTime = 0;
            mProgress = 0;
            mCleanup = false;
        }
    }

    /**
     * Every callback has an empty default body, so a subclass overrides only the events it needs.
     */
    public static abstract class Callbacks {
        public void onComplete(Date date, byte[] data, int bytesPerSecondTransfferSpeed, int missingPacketsCount, int duplicatedPacketsCount) { }
        public void onProgress(double progress) { }
        public void onAcknowledge(AudioFileReceivedMessage message) { }
    }
}
