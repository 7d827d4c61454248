package com.cybedex.model;

/**
 * What a record's WAV file holds: its path, the format read from its header and where its samples
 * lie. The bit depth and rate are the pair DBManager.getCodecId looks a codec up by.
 */
public class RecordInfo {
	
	private String mFilePath;
	private int mSampleRate;
	private int mBitDepth;
	private int mChannels;
	/**
	 * Byte offset of the first sample, just past the header. It is 44 for a file that starts with
	 * a WaveHeader.
	 */
	private long mDataOffset;
	/**
	 * Length of the samples in bytes, as the data chunk's size field gives it.
	 */
	private int mDataSize;

	public String getFilePath() {
		return mFilePath;
	}

	public void setFilePath(String filePath) {
		mFilePath = filePath;
	}

	public int getSampleRate() {
		return mSampleRate;
	}

	public void setSampleRate(int sampleRate) {
		mSampleRate = sampleRate;
	}

	public int getBitDepth() {
		return mBitDepth;
	}

	public void setBitDepth(int bitDepth) {
		mBitDepth = bitDepth;
	}

	public int getChannels() {
		return mChannels;
	}

	public void setChannels(int channels) {
		mChannels = channels;
	}

	public long getDataOffset() {
		return mDataOffset;
	}

	public void setDataOffset(long dataOffset) {
		mDataOffset = dataOffset;
	}

	public int getDataSize() {
		return mDataSize;
	}

	public void setDataSize(int dataSize) {
		mDataSize = dataSize;
	}

}
