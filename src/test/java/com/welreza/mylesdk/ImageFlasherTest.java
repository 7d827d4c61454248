package com.welreza.mylesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** The rule flashing rests on: the tap restarting after the last block is no failure. */
public class ImageFlasherTest {
	@Test
	public void aRestartAfterTheLastBlockCompletesWhateverTheBlockCount() throws Exception {
		// 200 blocks of 16 bytes: progress moves in half-percent steps
		File image = File.createTempFile("image", ".bin");
		Files.write(image.toPath(), new byte[3200]);
		final List<Exception> errors = new ArrayList<>();
		ImageFlasher flasher = new ImageFlasher();
		flasher.start(ImageMetadataMessage.parse("000001020001000000800c00"), image.getPath(), new ImageFlasher.Callbacks() {
			@Override
			public void onException(ImageFlasher.ImageFlasherException e) {
				errors.add(e);
			}
		});
		// Each block is asked for in turn, as the tap would ask.
		for (int block = 0; block < 200; block++) {
			flasher.handleNextBlock(block);
		}
		// A disconnection after the last block counts as the tap restarting into the new image,
		// not as an error.
		flasher.handleDisconnection();
		assertEquals(0, errors.size());
		assertTrue(flasher.isInProgress());
	}
}
