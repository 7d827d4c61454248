package com.welreza.mylesdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** The rule transfers rest on: a file is complete only once every packet asked for again has come. */
public class FileReceiverTest {
	private final List<AudioFileReceivedMessage> mAcks = new ArrayList<>();
	private byte[] mReceived;

	/**
	 * Builds packet `number` the way the tap sends it: a little-endian two-byte number, then 18
	 * data bytes from number*18. For example, packet 99 carries bytes 1782 to 1799, and a last
	 * packet may be shorter.
	 */
	private static byte[] packet(byte[] data, int number) {
		int from = number * 18;
		int length = Math.min(18, data.length - from);
		return ByteBuffer.allocate(2 + length).order(ByteOrder.LITTLE_ENDIAN).putShort((short) number).put(data, from, length).array();
	}

	@Test
	public void twentyLostPacketsAskedForInThreeRequestsAreAllWaitedFor() {
		// 100 packets of 18 bytes give 1800 bytes, which is the size the stored message announces.
		byte[] data = new byte[18 * 100];
		for (int i = 0; i < data.length; i++) {
			data[i] = (byte) i;
		}
		// version, exists, time valid, codec, time (6 bytes), size 1800, packets of 20 bytes, file 0
		byte[] stored = ByteBuffer.allocate(18).order(ByteOrder.LITTLE_ENDIAN).put(new byte[]{1, 1, 0, 0, 0, 0, 0, 0, 0, 0})
				.putInt(data.length).putShort((short) 20).putShort((short) 0).array();
		FileReceiver receiver = new FileReceiver();
		receiver.start(new AudioFileStoredMessage(stored), new FileReceiver.Callbacks() {
			@Override
			public void onAcknowledge(AudioFileReceivedMessage message) {
				mAcks.add(message);
			}

			@Override
			public void onComplete(Date date, byte[] received, int speed, int missing, int duplicated) {
				mReceived = received;
			}
		});
		// Packets 0 to 19 never come, so the first notice must ask for all twenty again.
		for (int number = 20; number < 100; number++) {
			receiver.addPacket(new AudioFilePacketMessage(packet(data, number)));
		}
		AudioFileSentMessage sent = new AudioFileSentMessage(new byte[]{0, 0});
		receiver.fileSent(sent);
		// The last loop sends only 8 to 19, so this test expects the first request to name packets
		// 0 to 7.
		assertEquals(3, mAcks.size());

		// the tap answers the first request, and sends its notice before the other two are answered
		for (int i = 0; i < mAcks.get(0).getCommand(); i++) {
			receiver.addPacket(new AudioFilePacketMessage(packet(data, mAcks.get(0).getPacketNumbers()[i])));
		}
		// The other two requests are still unanswered, so this notice must not complete the file.
		receiver.fileSent(sent);
		assertNull(mReceived);

		for (int number = 8; number < 20; number++) {
			receiver.addPacket(new AudioFilePacketMessage(packet(data, number)));
		}
		// Only now has every packet asked for again arrived, so the file completes with its bytes
		// in order.
		receiver.fileSent(sent);
		assertArrayEquals(data, mReceived);
	}
}
