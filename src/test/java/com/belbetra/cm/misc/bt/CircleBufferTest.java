/*
 * Runs one sequence of puts, takes and a skip on a buffer built with size 8, checking each count
 * and that bytes come out in the order they were put.
 */
package com.belbetra.cm.misc.bt;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The Bluetooth HUD link reads its frames through this ring buffer. */
@RunWith(RobolectricTestRunner.class)
public class CircleBufferTest {
	@Test
	public void bytesComeOutInOrderAcrossTheWrap() {
		CircleBuffer buffer = new CircleBuffer(8);
		byte[] out = new byte[8];
		buffer.put(new byte[] {1, 2, 3, 4, 5, 6}, 0, 6);
		// Four of the six bytes come out, so 5 and 6 stay.
		assertEquals(4, buffer.take(out, 0, 4));
		buffer.put(new byte[] {7, 8, 9, 10, 11}, 0, 5);
		// 5 and 6 plus the five new bytes make 7.
		assertEquals(7, buffer.getAvailSize());
		assertEquals(2, buffer.skip(2));
		// Asking for 8 gives only the 5 left once 5 and 6 were skipped.
		assertEquals(5, buffer.take(out, 0, 8));
		assertArrayEquals(new byte[] {7, 8, 9, 10, 11}, java.util.Arrays.copyOf(out, 5));
		assertEquals(true, buffer.isEmpty());
	}
}
